// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

/** Slots 0 and 1 are the inputs, 2 the result. */
public class GrindstoneInventory extends Inventory {
    public GrindstoneInventory(InventoryHolder holder) {
        super(holder, 3, "Repair & Disenchant");
    }

    public ItemStack getUpperItem() {
        return getItem(0);
    }

    public ItemStack getLowerItem() {
        return getItem(1);
    }

    public void setResult(ItemStack result) {
        setItem(2, result);
    }
}
