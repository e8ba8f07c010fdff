// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

/** Slots 0 and 1 are the inputs, 2 the result. */
public class AnvilInventory extends Inventory {
    public AnvilInventory(InventoryHolder holder) {
        super(holder, 3, "Repair & Name");
    }

    public ItemStack getFirstItem() {
        return getItem(0);
    }

    public ItemStack getSecondItem() {
        return getItem(1);
    }

    public void setResult(ItemStack result) {
        setItem(2, result);
    }
}
