/*
 * Pairs an entity type with a spawn rule and rejects any type that is not both spawnable and
 * alive.
 */
package com.quavaren.rewards;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.entity.EntityType;

/** Stable immutable semantics of a typed spawner reward. */
public record SpawnerRewardDefinition(EntityType entityType, SpawnerSpawnRule spawnRule) {
    /**
     * Defaults the rule to FULL_LIGHT when only a type is given; the compact constructor below
     * still validates the type.
     */
    public SpawnerRewardDefinition(EntityType entityType) {
        this(entityType, SpawnerSpawnRule.FULL_LIGHT);
    }

    public SpawnerRewardDefinition {
        Objects.requireNonNull(entityType, "entityType");
        Objects.requireNonNull(spawnRule, "spawnRule");
        if (!entityType.isSpawnable() || !entityType.isAlive()) {
            throw new IllegalArgumentException("Spawner reward entity type must be a spawnable living entity");
        }
    }
    public String displayName() {
        StringBuilder name = new StringBuilder();
        boolean uppercase = true;
        // Example: CAVE_SPIDER becomes "Cave Spider Spawner". Each underscore becomes a space and
        // capitalises the following letter.
        for (char character : entityType.name().toLowerCase(Locale.ROOT).toCharArray()) {
            if (character == '_') {
                name.append(' ');
                uppercase = true;
            } else {
                name.append(uppercase ? Character.toUpperCase(character) : character);
                uppercase = false;
            }
        }
        return name.append(" Spawner").toString();
    }
}
