// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no sheared entity, unlike Paper's event, which also gives it through getEntity.
 */
public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerShearEntityEvent(Player who, ItemStack item, EquipmentSlot hand) {
        super(who);
        this.item = item;
        this.hand = hand;
    }

    public ItemStack getItem() {
        return item;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
