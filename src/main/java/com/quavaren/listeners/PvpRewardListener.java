/*
 * Awards Fangs for killing another player, with a per-pair anti-farm cooldown held in
 * PvpKillCooldownRegistry. Each kill first asks the registry for admission, and only a READY
 * admission goes on to compute and credit an amount. The amount is the configured base times the
 * killer's booster multiplier. The reservation is committed only when the credit reports
 * COMMITTED, and every other exit from the award path cancels it so a later kill can retry.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerData;
import com.quavaren.data.PlayerDataMutationResult;
import com.quavaren.utils.ColorUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PvpRewardListener implements Listener {
    /**
     * Bound on committed plus pending pairs; once reached, new awards are skipped rather than
     * existing cooldowns evicted.
     */
    private static final int MAX_COOLDOWN_PAIRS = 65_536;
    private static final long CAPACITY_WARNING_INTERVAL_MILLIS = 60_000L;

    private final QuavaRenPlugin plugin;
    private final PvpKillCooldownRegistry killCooldowns;
    /**
     * Capacity warnings are suppressed until this wall-clock time; it starts at 0, so the first
     * warning logs immediately.
     */
    private long nextCapacityWarningAt;

    public PvpRewardListener(QuavaRenPlugin plugin) {
        this.plugin = plugin;
        this.killCooldowns = new PvpKillCooldownRegistry(
                System::currentTimeMillis,
                MAX_COOLDOWN_PAIRS);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKill(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        
        // Deaths without a player killer, and self-kills, earn nothing.
        if (killer == null || killer.equals(victim)) {
            return;
        }

        if (!plugin.getConfig().getBoolean("pvp-rewards.enabled", true)) {
            return;
        }

        final long cooldownDuration = cooldownMillis();
        final var admission = killCooldowns.beginAward(
                killer.getUniqueId(), victim.getUniqueId(), cooldownDuration);
        if (admission.status() == PvpKillCooldownRegistry.AdmissionStatus.COOLDOWN) {
            // Integer division truncates: 30999 ms remaining shows as 30s, and anything under a
            // second shows as 0s.
            long timeRemaining = admission.remainingMillis() / 1000;
            
            String cooldownMsg = plugin.getConfig().getString("pvp-rewards.cooldown-message", "&cYou must wait {time}s before earning Fangs from {player} again!");
            cooldownMsg = cooldownMsg.replace("{time}", String.valueOf(timeRemaining))
                                     .replace("{player}", victim.getName());
            killer.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + cooldownMsg));
            return;
        }
        if (admission.status() == PvpKillCooldownRegistry.AdmissionStatus.CAPACITY_EXHAUSTED) {
            warnCapacityExhausted();
            return;
        }
        // Another award for this pair sits between beginAward and commit, so this kill is dropped
        // silently.
        if (admission.status() == PvpKillCooldownRegistry.AdmissionStatus.IN_PROGRESS) {
            return;
        }

        // Stays false on every path except a successful commit, so the finally block cancels the
        // reservation after early returns and exceptions alike.
        boolean cooldownCommitted = false;
        try {
        // Load Configuration
        int baseAmount = plugin.getConfig().getInt("pvp-rewards.fangs-per-kill", 8);

        // Booster Multiplier
        PlayerData killerData = plugin.getDataManager().getPlayerData(killer.getUniqueId());
        boolean hasBooster = killerData.hasActiveBooster();
        int multiplier = hasBooster ? killerData.getBoosterMultiplier() : 1;
        
        // Multiplying in long avoids int overflow: base 8 with a 3x booster gives 24, while zero,
        // negative or above Integer.MAX_VALUE products are rejected.
        long calculatedAmount = (long) baseAmount * multiplier;
        if (calculatedAmount <= 0L || calculatedAmount > Integer.MAX_VALUE) {
            plugin.getLogger().warning("Skipped invalid/overflowing PvP Fang award for "
                    + killer.getUniqueId() + ": " + calculatedAmount);
            return;
        }
        int amount = (int) calculatedAmount;

        // Update Player Wallet
        PlayerDataMutationResult result =
                plugin.getDataManager().creditFangs(killer.getUniqueId(), amount);
        if (result != PlayerDataMutationResult.COMMITTED) {
            plugin.getLogger().warning("PvP Fang award for " + killer.getUniqueId()
                    + " was not committed (" + result + "); cooldown and messages were skipped.");
            return;
        }

        // Record the cooldown only after the award was committed.
        killCooldowns.commit(admission.reservation());
        cooldownCommitted = true;

        // Notifications
        sendRewardMessages(killer, victim, amount, hasBooster, multiplier);
        } finally {
            if (!cooldownCommitted) {
                killCooldowns.cancel(admission.reservation());
            }
        }
    }

    private void sendRewardMessages(Player killer, Player victim, int amount, boolean hasBooster, int multiplier) {
        String actionBarMsg;
        if (hasBooster) {
            actionBarMsg = plugin.getConfig().getString("pvp-rewards.action-bar-booster", "&c⚔ +&6{amount} Fangs &6&l({multiplier}x Booster!)");
            actionBarMsg = actionBarMsg.replace("{multiplier}", String.valueOf(multiplier));
        } else {
            actionBarMsg = plugin.getConfig().getString("pvp-rewards.action-bar-message", "&c⚔ +&6{amount} Fangs");
        }
        
        actionBarMsg = actionBarMsg.replace("{amount}", String.valueOf(amount))
                                   .replace("{player}", victim.getName());
        killer.sendActionBar(ColorUtil.translate(actionBarMsg));

        if (plugin.getConfig().getBoolean("pvp-rewards.show-chat-message", true)) {
            String chatMsg = plugin.getConfig().getString("pvp-rewards.reward-message", "&a+{amount} Fangs &7for killing &c{player}&7!");
            if (hasBooster) {
                // The booster suffix is appended and its {multiplier} filled before {amount} and
                // {player} are replaced in the whole message.
                chatMsg = chatMsg + " &6&l({multiplier}x Booster!)";
                chatMsg = chatMsg.replace("{multiplier}", String.valueOf(multiplier));
            }
            chatMsg = chatMsg.replace("{amount}", String.valueOf(amount))
                             .replace("{player}", victim.getName());
            killer.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + chatMsg));
        }
    }

    /**
     * Drops expired cooldowns using the currently configured duration; a non-positive configured
     * cooldown clears them all.
     */
    public void cleanupCooldowns() {
        killCooldowns.prune(cooldownMillis());
    }

    /**
     * Empties cooldowns and pending reservations; an award still in progress then holds a stale
     * reservation and its commit throws IllegalStateException.
     */
    public void cleanup() {
        killCooldowns.clear();
    }

    private void warnCapacityExhausted() {
        final long now = System.currentTimeMillis();
        if (now < nextCapacityWarningAt) {
            return;
        }
        // Saturates instead of overflowing, and limits the warning to once per minute.
        nextCapacityWarningAt = now > Long.MAX_VALUE - CAPACITY_WARNING_INTERVAL_MILLIS
                ? Long.MAX_VALUE
                : now + CAPACITY_WARNING_INTERVAL_MILLIS;
        plugin.getLogger().warning("PvP Fang award skipped because the bounded cooldown registry is full; "
                + "existing anti-farm cooldowns were preserved.");
    }

    private long cooldownMillis() {
        // Seconds in the config: 60 gives 60000 ms, zero or negative disables the cooldown, and a
        // value whose conversion overflows becomes Long.MAX_VALUE.
        final long seconds = plugin.getConfig().getLong("pvp-rewards.cooldown", 60L);
        if (seconds <= 0L) {
            return 0L;
        }
        try {
            return Math.multiplyExact(seconds, 1_000L);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }
}
