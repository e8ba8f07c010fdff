/*
 * Runs the hourly key drop. A repeating scheduler task rolls every online player through
 * HourlyKeyDropPlanner, credits each player's wins as one batch through the data manager, and
 * announces only the batches that were committed. distributionTask and nextDropTime hold the
 * running schedule. startDistribution or reload replaces that schedule, and cleanup clears it.
 */
package com.quavaren.managers;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerDataMutationResult;
import com.quavaren.utils.ColorUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class FangManager {

    private final QuavaRenPlugin plugin;
    private final HourlyKeyDropPlanner dropPlanner;
    private BukkitTask distributionTask;
    private volatile long nextDropTime = 0;

    public FangManager(QuavaRenPlugin plugin) {
        this.plugin = plugin;
        var random = new Random();
        // The random value in [0,1) is scaled to a percentage and wins when it is below the
        // chance. For example, 0.1234 becomes 12.34, which wins at a chance of 12.5 and loses at
        // 12.
        this.dropPlanner = new HourlyKeyDropPlanner(chancePercent -> BigDecimal.valueOf(random.nextDouble())
                .movePointRight(2)
                .compareTo(chancePercent) < 0);
    }

    public void startDistribution() {
        // Cancel existing task
        if (distributionTask != null) {
            distributionTask.cancel();
            distributionTask = null;
        }
        nextDropTime = 0;
        scheduleNextDistribution();
    }

    private void scheduleNextDistribution() {
        // Schedule every hour (72000 ticks = 1 hour)
        long ticksPerHour = 72000L;
        long msPerHour = 3600000L;
        // The first run comes after a full one-hour delay, matching this initial nextDropTime.
        nextDropTime = System.currentTimeMillis() + msPerHour;

        distributionTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            distributeFangDrops();
            nextDropTime = System.currentTimeMillis() + msPerHour;
        }, ticksPerHour, ticksPerHour);
    }

    public long getSecondsUntilNextDrop() {
        // Zero means no schedule is running. Division truncates, so 59,999 ms left reports 59.
        if (nextDropTime == 0) return 0;
        long msLeft = nextDropTime - System.currentTimeMillis();
        return Math.max(0, msLeft / 1000);
    }

    private void distributeFangDrops() {
        var onlinePlayers = Bukkit.getOnlinePlayers();
        if (onlinePlayers.isEmpty()) return;

        var crates = plugin.getCrateRegistry().crates();
        var committedAwards = new LinkedHashMap<Player, List<HourlyKeyDropAward>>();
        for (Player player : onlinePlayers) {
            // Each player rolls separately, so players can win different keys in the same hour.
            List<HourlyKeyDropAward> awards = dropPlanner.plan(crates);
            if (awards.isEmpty()) {
                continue;
            }

            var credits = new LinkedHashMap<String, Integer>();
            for (HourlyKeyDropAward award : awards) {
                credits.put(award.crateId(), award.amount());
            }
            var result = plugin.getDataManager()
                    .creditKeysBatch(player.getUniqueId(), credits);
            // Only committed batches are announced, so players are never told about keys they did
            // not receive.
            if (result == PlayerDataMutationResult.COMMITTED) {
                committedAwards.put(player, awards);
            } else {
                plugin.getLogger().warning("Skipped hourly key announcement for "
                        + player.getName() + " because the batch was not committed ("
                        + result + ").");
            }
        }

        // If nobody was credited, no broadcast is sent at all.
        if (committedAwards.isEmpty()) {
            return;
        }

        Bukkit.broadcastMessage(ColorUtil.translate("&8[&c&lWOLF&7&lLOOT&8]&r &6&l\ud83d\udc3a HOURLY KEY DROPS! \ud83d\udc3a"));

        for (var entry : committedAwards.entrySet()) {
            sendCommittedAwards(entry.getKey(), entry.getValue());
        }

        Bukkit.broadcastMessage(ColorUtil.translate("&8[&c&lWOLF&7&lLOOT&8]&r &7Next Fang Drops in &e1 hour&7!"));
    }

    private void sendCommittedAwards(
            Player player,
            List<HourlyKeyDropAward> awards) {
        player.sendMessage("");
        player.sendMessage(ColorUtil.translate("&8[&c&lWOLF&7&lLOOT&8]&r &e\ud83d\udc3a Hourly Key Drop! You received:"));
        for (HourlyKeyDropAward award : awards) {
            player.sendMessage(ColorUtil.translate("  &7"
                    + award.amount() + "x &r" + award.displayName() + " &7Key"));
        }
        player.sendMessage("");
    }

    public void reload() {
        // Restarting the timer also resets the countdown to a full hour.
        startDistribution();
    }

    public void cleanup() {
        if (distributionTask != null) {
            distributionTask.cancel();
            distributionTask = null;
        }
        nextDropTime = 0;
    }
}
