/*
 * Warms the player data cache on join by requesting the joining player's data by UUID and
 * discarding the result.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {
    private final QuavaRenPlugin plugin;

    public PlayerJoinListener(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Load the player's data into the cache on join.
        plugin.getDataManager().getPlayerData(event.getPlayer().getUniqueId());
    }
}
