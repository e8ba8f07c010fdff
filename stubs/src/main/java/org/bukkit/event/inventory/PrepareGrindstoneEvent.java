// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.GrindstoneInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The view's top inventory is the grindstone. */
public class PrepareGrindstoneEvent extends PrepareInventoryResultEvent {
    public PrepareGrindstoneEvent(InventoryView view, ItemStack result) {
        super(view, result);
    }

    @Override
    public GrindstoneInventory getInventory() {
        return (GrindstoneInventory) super.getInventory();
    }
}
