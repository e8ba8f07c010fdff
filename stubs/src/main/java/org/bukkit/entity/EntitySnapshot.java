// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

public class EntitySnapshot {
    private final EntityType entityType;

    EntitySnapshot(EntityType entityType) {
        this.entityType = entityType;
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
