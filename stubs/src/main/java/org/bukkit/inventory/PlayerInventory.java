// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/** 41 slots: 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Held slot must be 0-8");
        // Only records the index; on a server the client is also told of the new held slot.
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    public ItemStack getItemInOffHand() {
        return getItem(EquipmentSlot.OFF_HAND);
    }

    public ItemStack getBoots() {
        return getItem(36);
    }

    public ItemStack getLeggings() {
        return getItem(37);
    }

    public ItemStack getChestplate() {
        return getItem(38);
    }

    public ItemStack getHelmet() {
        return getItem(39);
    }

    /** The item in an equipment slot, an AIR stack when it is empty. */
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = getItem(index(slot));
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(index(slot), item);
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldItemSlot;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case BODY -> throw new IllegalArgumentException("Players have no body slot");
        };
    }
}
