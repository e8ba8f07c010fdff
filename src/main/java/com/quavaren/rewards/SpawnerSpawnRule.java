/*
 * The spawn rules a reward may carry. FULL_LIGHT maps to a Bukkit rule that allows block and sky
 * light from 0 to 15.
 */
package com.quavaren.rewards;

import org.bukkit.block.spawner.SpawnRule;

/** Supported staged spawner conditions. */
public enum SpawnerSpawnRule {
    FULL_LIGHT;
    SpawnRule toBukkitRule() {
        return new SpawnRule(0, 15, 0, 15);
    }
}
