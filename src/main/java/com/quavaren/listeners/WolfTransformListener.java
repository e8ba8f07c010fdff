/*
 * Applies the wolf transformation's combat effects to players the transform manager reports as
 * transformed. It scales their melee damage and, when the manager allows it, cancels their fall
 * damage. Both handlers run at HIGH priority and skip events that are already cancelled.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class WolfTransformListener implements Listener {
    private final QuavaRenPlugin plugin;

    public WolfTransformListener(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onWolfAttack(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player player && plugin.getTransformManager().isTransformed(player)) {
            // Scales whatever damage earlier handlers left, so a multiplier of 1.5 turns 6 damage
            // into 9. Only a player who is the direct damager qualifies, so a projectile's hit is
            // not scaled.
            event.setDamage(event.getDamage() * plugin.getTransformManager().getDamageMultiplier());
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onWolfFall(EntityDamageEvent event) {
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && event.getEntity() instanceof Player player
                && plugin.getTransformManager().isTransformed(player)
                && plugin.getTransformManager().hasNoFallDamage()) {
            // Cancelling drops the whole fall damage, not part of it.
            event.setCancelled(true);
        }
    }
}
