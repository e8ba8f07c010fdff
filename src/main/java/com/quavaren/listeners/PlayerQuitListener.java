/*
 * Releases per-player state held by other managers when a player leaves, is kicked or dies. A quit
 * runs the full cleanup and ends by unloading player data. A kick repeats the transform, admin
 * menu and NPC binding cleanup, and a death only notifies the transform manager.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    private final QuavaRenPlugin plugin;

    public PlayerQuitListener(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this cleanup before listeners at higher priorities handle the quit.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getTransformManager().onPlayerExit(event.getPlayer());
        plugin.getAdminMenuController().onPlayerExit(event.getPlayer().getUniqueId());
        plugin.getNpcBindingService().onQuit(event.getPlayer().getUniqueId());
        plugin.getAfkZoneManager().onQuit(event.getPlayer().getUniqueId());
        // False means the save failed and the data stays cached, so the failure is only logged
        // here.
        if (!plugin.getDataManager().unloadPlayerData(event.getPlayer().getUniqueId())) {
            plugin.getLogger().warning(
                    "Player data for " + event.getPlayer().getUniqueId()
                            + " could not be saved on quit and remains cached for a later retry.");
        }
    }

    /**
     * MONITOR priority with ignoreCancelled means only kicks that were not cancelled trigger this
     * cleanup.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKick(PlayerKickEvent event) {
        plugin.getTransformManager().onPlayerExit(event.getPlayer());
        plugin.getAdminMenuController().onPlayerExit(event.getPlayer().getUniqueId());
        plugin.getNpcBindingService().onQuit(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        plugin.getTransformManager().onPlayerDeath(event.getEntity());
    }
}
