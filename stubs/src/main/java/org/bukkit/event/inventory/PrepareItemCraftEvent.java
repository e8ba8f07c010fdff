// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** Fired when the crafting grid changes; handlers may clear the result. */
public class PrepareItemCraftEvent extends InventoryEvent {
    private final CraftingInventory inventory;

    public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view) {
        super(view);
        this.inventory = inventory;
    }

    @Override
    public CraftingInventory getInventory() {
        return inventory;
    }
}
