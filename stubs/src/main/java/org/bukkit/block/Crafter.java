// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Crafter extends BlockState {
    private final Inventory inventory;

    public Crafter(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Crafter copy() {
        return new Crafter(inventory);
    }
}
