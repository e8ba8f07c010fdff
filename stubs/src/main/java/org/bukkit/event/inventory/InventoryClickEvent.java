// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/**
 * No clicked item, cursor or inventory action is kept, though Paper's event exposes each.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click) {
        super(view);
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }
}
