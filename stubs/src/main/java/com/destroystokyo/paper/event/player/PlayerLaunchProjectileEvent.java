// Stand-in for Paper's API, written from the plugin's calls.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerLaunchProjectileEvent extends PlayerEvent implements Cancellable {
    private final ItemStack itemStack;
    private boolean cancelled;

    /**
     * Paper's constructor also takes the launched Projectile; this stub carries none.
     */
    public PlayerLaunchProjectileEvent(Player shooter, ItemStack itemStack) {
        super(shooter);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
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
