// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityFactory;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    World getWorld(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    BossBar createBossBar(String title, BarColor color, BarStyle style);

    Inventory createInventory(InventoryHolder holder, int size, String title);

    int broadcastMessage(String message);

    boolean isPrimaryThread();

    EntityFactory getEntityFactory();
}
