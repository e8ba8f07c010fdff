// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.block.spawner;

import org.bukkit.entity.EntitySnapshot;

public class SpawnerEntry {
    private final EntitySnapshot snapshot;
    /**
     * Weight and rule are stored but never readable here, while Paper's entry has getters for
     * both.
     */
    private final int spawnWeight;
    private final SpawnRule spawnRule;

    public SpawnerEntry(EntitySnapshot snapshot, int spawnWeight, SpawnRule spawnRule) {
        this.snapshot = snapshot;
        this.spawnWeight = spawnWeight;
        this.spawnRule = spawnRule;
    }

    public EntitySnapshot getSnapshot() {
        return snapshot;
    }
}
