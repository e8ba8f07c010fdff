// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.block.spawner.SpawnerEntry;
import org.bukkit.entity.EntityType;

/** A spawner's state: the entity type it spawns, null while empty. */
public class CreatureSpawner extends BlockState {
    private EntityType spawnedType;

    public EntityType getSpawnedType() {
        return spawnedType;
    }

    public void setSpawnedEntity(SpawnerEntry entry) {
        spawnedType = entry.getSnapshot().getEntityType();
    }

    @Override
    public CreatureSpawner copy() {
        CreatureSpawner copy = new CreatureSpawner();
        copy.spawnedType = spawnedType;
        return copy;
    }
}
