// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = Collections.unmodifiableSet(new LinkedHashSet<>(rawSlots));
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
