// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** A click taking a crafting result; the view's top inventory is the crafting grid. */
public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click) {
        super(view, slotType, rawSlot, click);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }
}
