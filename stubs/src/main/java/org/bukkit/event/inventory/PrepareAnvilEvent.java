// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The view's top inventory is the anvil. */
public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    public PrepareAnvilEvent(InventoryView view, ItemStack result) {
        super(view, result);
    }

    @Override
    public AnvilInventory getInventory() {
        return (AnvilInventory) super.getInventory();
    }
}
