// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY;

    public boolean isHand() {
        return this == HAND || this == OFF_HAND;
    }
}
