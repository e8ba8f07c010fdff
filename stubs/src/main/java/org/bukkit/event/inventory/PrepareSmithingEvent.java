// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.SmithingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The view's top inventory is the smithing table. */
public class PrepareSmithingEvent extends PrepareInventoryResultEvent {
    public PrepareSmithingEvent(InventoryView view, ItemStack result) {
        super(view, result);
    }

    @Override
    public SmithingInventory getInventory() {
        return (SmithingInventory) super.getInventory();
    }
}
