// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

/** A mob's worn and held items; a player's equipment reads and writes their inventory. */
public class EntityEquipment {
    private final PlayerInventory inventory;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public EntityEquipment() {
        this(null);
    }

    public EntityEquipment(PlayerInventory inventory) {
        this.inventory = inventory;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        if (inventory != null) return inventory.getItem(slot);
        ItemStack item = items.get(slot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (inventory != null) {
            inventory.setItem(slot, item);
        } else if (item == null || item.getType().isAir()) {
            items.remove(slot);
        } else {
            items.put(slot, item.clone());
        }
    }
}
