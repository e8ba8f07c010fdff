// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

/** Slots 0-2 are template, equipment and mineral, 3 the result. */
public class SmithingInventory extends Inventory {
    public SmithingInventory(InventoryHolder holder) {
        super(holder, 4, "Upgrade Gear");
    }

    public ItemStack getInputTemplate() {
        return getItem(0);
    }

    public ItemStack getInputEquipment() {
        return getItem(1);
    }

    public ItemStack getInputMineral() {
        return getItem(2);
    }

    public void setResult(ItemStack result) {
        setItem(3, result);
    }
}
