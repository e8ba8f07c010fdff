// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    /**
     * Unlike Bukkit's, this stub carries no hook, state or catch.
     */
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerFishEvent(Player who, EquipmentSlot hand) {
        super(who);
        this.hand = hand;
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
