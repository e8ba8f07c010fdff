// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A named living entity with an inventory and one open view; its own view has an empty crafting grid on top. */
public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView ownView = new InventoryView(new Inventory(this, 5, "Crafting"), this);
    private InventoryView openView = ownView;

    protected HumanEntity(String name, UUID uniqueId, Location location) {
        super(uniqueId, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return new EntityEquipment(inventory);
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, this);
        return openView;
    }

    /** Closes an open menu (firing InventoryCloseEvent) and returns to the player's own view. */
    public void closeInventory() {
        InventoryView closing = openView;
        if (closing != ownView) {
            openView = ownView;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}
