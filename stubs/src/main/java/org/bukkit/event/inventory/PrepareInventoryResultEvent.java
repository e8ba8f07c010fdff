// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Fired before a workstation shows its result; whoever fires it shows getResult(). */
public abstract class PrepareInventoryResultEvent extends InventoryEvent {
    private ItemStack result;

    protected PrepareInventoryResultEvent(InventoryView view, ItemStack result) {
        super(view);
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
