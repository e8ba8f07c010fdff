/*
 * Runs an AFK reward zone around a configured point. reload reads and validates the afk-zone
 * config, then starts a timer that visits every online player about once per second. Players
 * inside the zone get a boss bar and a countdown that starts at 60 and drops by one per run. At
 * zero they are credited earnRate Fangs, multiplied by an active booster, and the countdown
 * restarts. Leaving the zone, onQuit, reload and cleanup each remove the player's session and
 * detach the bar.
 */
package com.quavaren.managers;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.config.AfkZonePlacement;
import com.quavaren.data.PlayerData;
import com.quavaren.data.PlayerDataMutationResult;
import com.quavaren.data.PlayerDataPersistenceException;
import com.quavaren.utils.ColorUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class AfkZoneManager {

    private final QuavaRenPlugin plugin;
    
    // Configuration
    private boolean enabled;
    private Location afkZoneCenter;
    private double radius;
    private int earnRate;
    private boolean showEarnMessage;
    private String bossBarTitle;
    private String bossBarColor;
    private String bossBarStyle;
    
    // Player tracking
    private final AfkSessionRegistry<BossBar> sessions = new AfkSessionRegistry<>();
    
    private BukkitTask checkTask;
    
    public AfkZoneManager(QuavaRenPlugin plugin) {
        this.plugin = plugin;
        reload();
    }
    
    /**
     * Every value is read into locals and validated before any field changes, so an unloaded world
     * or an out-of-range earn rate throws and leaves the previous settings, task and sessions
     * untouched.
     */
    public void reload() {
        boolean nextEnabled = plugin.getConfig().getBoolean("afk-zone.enabled", false);
        Location nextCenter = null;
        double nextRadius = 10.0;
        int nextEarnRate = 1;
        boolean nextShowEarnMessage = false;
        String nextBossBarTitle = "&e\u26a1 Earning Fangs: {rate}/min | Next: {time}s";
        String nextBossBarColor = "YELLOW";
        String nextBossBarStyle = "SOLID";
        String worldName = null;

        if (nextEnabled) {
            worldName = plugin.getConfig().getString("afk-zone.world", "world");
            AfkZonePlacement placement = new AfkZonePlacement(worldName,
                    plugin.getConfig().getDouble("afk-zone.x", 0),
                    plugin.getConfig().getDouble("afk-zone.y", 64),
                    plugin.getConfig().getDouble("afk-zone.z", 0),
                    plugin.getConfig().getDouble("afk-zone.radius", 10));
            World world = Bukkit.getWorld(placement.worldName());
            if (world == null) throw new IllegalArgumentException(
                    "AFK Zone world '" + placement.worldName() + "' is not loaded");
            nextCenter = new Location(world, placement.x(), placement.y(), placement.z());
            nextRadius = placement.radius();
            nextEarnRate = plugin.getConfig().getInt("afk-zone.earn-rate", 1);
            // Accepted range is 1 to 2,000,000 inclusive; zero or a negative rate throws instead
            // of disabling earning.
            if (nextEarnRate < 1 || nextEarnRate > 2000000) {
                throw new IllegalArgumentException("AFK earn rate is outside safe bounds");
            }
            nextShowEarnMessage = plugin.getConfig().getBoolean("afk-zone.show-earn-message", false);
            nextBossBarTitle = plugin.getConfig().getString("afk-zone.boss-bar.title", nextBossBarTitle);
            nextBossBarColor = plugin.getConfig().getString("afk-zone.boss-bar.color", nextBossBarColor).toUpperCase();
            nextBossBarStyle = plugin.getConfig().getString("afk-zone.boss-bar.style", nextBossBarStyle).toUpperCase();
        }

        // Bars are detached and sessions cleared before the new settings apply, so each player in
        // the zone gets a fresh 60 countdown and a bar built from the new title, color and style
        // on the next run.
        if (checkTask != null) { checkTask.cancel(); checkTask = null; }
        for (BossBar bar : sessions.resources()) bar.removeAll();
        sessions.clear();

        enabled = nextEnabled;
        afkZoneCenter = nextCenter;
        radius = nextRadius;
        earnRate = nextEarnRate;
        showEarnMessage = nextShowEarnMessage;
        bossBarTitle = nextBossBarTitle;
        bossBarColor = nextBossBarColor;
        bossBarStyle = nextBossBarStyle;

        if (!enabled) {
            plugin.getLogger().info("AFK Zone is disabled in config.");
            return;
        }
        // The timer only starts when enabled; when disabled, no task runs and isInAfkZone reports
        // false.
        startCheckTask();
        plugin.getLogger().info("AFK Zone enabled at " + worldName + " " + 
                                String.format("%.1f, %.1f, %.1f", 
                                             nextCenter.getX(), nextCenter.getY(), nextCenter.getZ()) + 
                                " (radius: " + radius + ")");
    }
    
    private void startCheckTask() {
        // Delay 0 and period 20 ticks: the first pass runs immediately, then about once per
        // second.
        checkTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID uuid = player.getUniqueId();
                if (isInAfkZone(player)) handlePlayerInZone(player, uuid);
                else handlePlayerOutsideZone(player, uuid);
            }
        }, 0L, 20L);
    }
    
    private void handlePlayerInZone(Player player, UUID uuid) {
        // A new session starts at 60 and is decremented on this same run, so the first award comes
        // on the 60th run in the zone.
        if (!sessions.hasCountdown(uuid)) sessions.setCountdown(uuid, 60);

        BossBar bar = sessions.resource(uuid);
        if (bar == null) {
            BarColor color;
            // Bad color or style names fall back to YELLOW and SOLID with a warning, logged each
            // time a bar is created.
            try { color = BarColor.valueOf(bossBarColor); }
            catch (IllegalArgumentException e) {
                color = BarColor.YELLOW;
                plugin.getLogger().warning("Invalid boss bar color: " + bossBarColor + ", using YELLOW");
            }
            BarStyle style;
            try { style = BarStyle.valueOf(bossBarStyle); }
            catch (IllegalArgumentException e) {
                style = BarStyle.SOLID;
                plugin.getLogger().warning("Invalid boss bar style: " + bossBarStyle + ", using SOLID");
            }
            // {time} is fixed at 60 here; the real value overwrites it further down on this same
            // run.
            String initialTitle = bossBarTitle.replace("{rate}", String.valueOf(earnRate))
                                              .replace("{time}", "60");
            bar = Bukkit.createBossBar(ColorUtil.translate(initialTitle), color, style);
            bar.addPlayer(player);
            sessions.setResource(uuid, bar);
        }

        int countdown = sessions.countdown(uuid);
        countdown--;
        // Example: earnRate 5 with an active 3x booster credits 15, and the countdown returns to
        // 60 whether or not the credit committed.
        if (countdown <= 0) {
            PlayerData data;
            try { data = plugin.getDataManager().getPlayerData(uuid); }
            catch (PlayerDataPersistenceException failure) { sessions.setCountdown(uuid, 60); return; }
            boolean hasBooster = data.hasActiveBooster();
            int multiplier = hasBooster ? data.getBoosterMultiplier() : 1;
            // The product is computed in long, so a large rate times a large multiplier exceeds
            // Integer.MAX_VALUE and is rejected below instead of wrapping; a zero or negative
            // product is rejected too.
            long calculatedAmount = (long) earnRate * multiplier;
            if (calculatedAmount > 0 && calculatedAmount <= Integer.MAX_VALUE) {
                int amount = (int) calculatedAmount;
                PlayerDataMutationResult result = plugin.getDataManager().creditFangs(uuid, amount);
                if (result == PlayerDataMutationResult.COMMITTED) {
                    String actionBarMsg;
                    if (hasBooster) {
                        actionBarMsg = plugin.getConfig().getString("afk-zone.action-bar-booster",
                                "&e\u26a1 +&6{amount} Fang{s} &6&l({multiplier}x Booster!)");
                        actionBarMsg = actionBarMsg.replace("{multiplier}", String.valueOf(multiplier));
                    } else {
                        actionBarMsg = plugin.getConfig().getString("afk-zone.action-bar-message",
                                "&e\u26a1 +&6{amount} Fang{s}");
                    }
                    actionBarMsg = actionBarMsg.replace("{amount}", String.valueOf(amount));
                    // {s} is empty only for an amount of 1, giving "Fang" for 1 and "Fangs" for
                    // 15.
                    actionBarMsg = actionBarMsg.replace("{s}", amount == 1 ? "" : "s");
                    player.sendActionBar(ColorUtil.translate(actionBarMsg));

                    if (showEarnMessage) {
                        String chatBoosterText = hasBooster ? " &6&l(" + multiplier + "x Booster!)" : "";
                        player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + "&7+&e" + 
                                                               amount + " Fangs &7(AFK Zone)" + chatBoosterText));
                    }
                } else {
                    plugin.getLogger().warning("AFK Fang award for " + uuid + " was not committed (" + result + "); player notification was skipped.");
                }
            } else {
                plugin.getLogger().warning("Skipped invalid/overflowing AFK Fang award for " + uuid + ": " + calculatedAmount);
            }
            countdown = 60;
        }
        sessions.setCountdown(uuid, countdown);

        String title = bossBarTitle.replace("{rate}", String.valueOf(earnRate))
                                  .replace("{time}", String.valueOf(countdown));
        bar.setTitle(ColorUtil.translate(title));
        // Countdown stays between 1 and 60 here, so progress stays within 0 to 1, e.g. 30 gives
        // 0.5.
        bar.setProgress(countdown / 60.0);
    }
    
    private void handlePlayerOutsideZone(Player player, UUID uuid) {
        // Leaving discards the countdown, so a player who returns starts over at 60.
        onQuit(uuid);
    }
    
    public void onQuit(UUID uuid) {
        BossBar bar = sessions.remove(uuid);
        if (bar != null) bar.removeAll();
    }
    
    private boolean isInAfkZone(Player player) {
        if (!enabled || afkZoneCenter == null) return false;
        Location playerLoc = player.getLocation();
        // Other worlds count as outside and are filtered before distance, which cannot measure
        // between different worlds.
        if (!playerLoc.getWorld().equals(afkZoneCenter.getWorld())) return false;
        double distance = playerLoc.distance(afkZoneCenter);
        // Distance is three-dimensional and the bound is inclusive, so the zone is a sphere around
        // the center.
        return distance <= radius;
    }
    
    /**
     * Stops the timer and detaches every bar without reading config; the field keeps the cancelled
     * task, which a later reload cancels again before starting a new one.
     */
    public void cleanup() {
        if (checkTask != null) {
            checkTask.cancel();
        }
        for (BossBar bar : sessions.resources()) bar.removeAll();
        sessions.clear();
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public Location getAfkZoneCenter() {
        return afkZoneCenter;
    }
    
    public double getRadius() {
        return radius;
    }
}
