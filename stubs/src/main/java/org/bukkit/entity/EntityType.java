// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.NamespacedKey;

/**
 * Holds only these nine types, while Paper's enum lists every entity type.
 */
public enum EntityType {
    ARROW(true, false),
    BLAZE(true, true),
    CAVE_SPIDER(true, true),
    CREEPER(true, true),
    IRON_GOLEM(true, true),
    PLAYER(false, true),
    SKELETON(true, true),
    WOLF(true, true),
    ZOMBIE(true, true);

    private final boolean spawnable;
    private final boolean alive;

    EntityType(boolean spawnable, boolean alive) {
        this.spawnable = spawnable;
        this.alive = alive;
    }

    public boolean isSpawnable() {
        return spawnable;
    }

    public boolean isAlive() {
        return alive;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
