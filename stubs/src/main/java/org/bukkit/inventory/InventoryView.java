// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * An open menu: raw slots 0..top-1 are the top inventory; then the player's storage as Bukkit
 * numbers it (top + 0..26 are player slots 9-35, top + 27..35 the hotbar 0-8).
 */
public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.title();
    }
}
