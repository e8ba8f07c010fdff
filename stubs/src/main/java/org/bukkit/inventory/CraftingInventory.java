// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

/** A crafting grid: slot 0 is the result, slots 1-9 the matrix. */
public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder) {
        super(holder, 10, "Crafting");
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }

    /**
     * Always nine; Paper's 2x2 grid gives four.
     */
    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        for (int index = 0; index < 9; index++) matrix[index] = getItem(index + 1);
        return matrix;
    }
}
