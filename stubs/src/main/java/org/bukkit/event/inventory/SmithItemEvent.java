// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.SmithingInventory;

/** A click taking a smithing result; the view's top inventory is the smithing table. */
public class SmithItemEvent extends InventoryClickEvent {
    public SmithItemEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click) {
        super(view, slotType, rawSlot, click);
    }

    @Override
    public SmithingInventory getInventory() {
        return (SmithingInventory) super.getInventory();
    }
}
