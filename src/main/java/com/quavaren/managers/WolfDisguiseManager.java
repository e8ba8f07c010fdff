/*
 * Gives a player a wolf disguise as a time-limited invisibility effect. Any invisibility the
 * player already had is kept in a per-player lease and put back when the disguise is removed.
 * While a lease exists, an optional repeating task plays randomly chosen configured sounds to the
 * player and to nearby players, and it cancels itself once the player is offline or no longer
 * disguised. Leases and sound tasks are held in two maps keyed by player id. Cleanup paths gather
 * their failures so one failing step does not skip the rest, then rethrow the first failure with
 * the others suppressed.
 */
package com.quavaren.managers;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.config.RuntimeValueOfNameResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class WolfDisguiseManager {
    private final QuavaRenPlugin plugin;
    /**
     * Holds at most one repeating sound task per player, because startPeriodicSounds cancels any
     * earlier task before storing a new one.
     */
    private final Map<UUID, BukkitTask> soundTasks = new HashMap<>();
    /**
     * A key here is what isDisguised reports, and the sound task checks it on every run.
     */
    private final Map<UUID, WolfDisguiseLease<PotionEffect>> disguiseLeases = new HashMap<>();
    private final Random random = new Random();

    public WolfDisguiseManager(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    public void disguiseAsWolf(Player player, int durationSeconds) {
        if (!plugin.getConfig().getBoolean("wolf-transformation.disguise.enabled", true)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        // An existing lease is left untouched.
        if (disguiseLeases.containsKey(playerId)) {
            return;
        }

        WolfDisguiseLease<PotionEffect> lease =
                WolfDisguiseLease.create(player.getPotionEffect(PotionEffectType.INVISIBILITY), durationSeconds);
        // The lease is stored before the effect is applied; if anything below throws, the catch
        // drops it only if the map still holds this same lease object.
        disguiseLeases.put(playerId, lease);
        try {
            // Level 0 with no ambient flag, particles or icon, lasting for the lease's duration in
            // ticks.
            PotionEffect ownedEffect = new PotionEffect(PotionEffectType.INVISIBILITY,
                    lease.durationTicks(), 0, false, false, false);
            // A false return is treated as a failure, so the catch restores the earlier effect and
            // drops the lease.
            if (!player.addPotionEffect(ownedEffect, true)) {
                throw new IllegalStateException("Player rejected the bounded wolf invisibility effect");
            }
            player.sendMessage("§7You feel your body transform into a wolf...");
            if (plugin.getConfig().getBoolean("wolf-transformation.disguise.periodic-sounds.enabled", true)) {
                startPeriodicSounds(player);
            }
        } catch (RuntimeException | LinkageError failure) {
            // Sounds are stopped first and their failure is captured rather than thrown, so the
            // restore still runs; the original failure is then rethrown with any cleanup failures
            // attached as suppressed.
            Throwable cleanupFailure = attemptCleanup(null, () -> stopPeriodicSounds(playerId));
            try {
                restoreInvisibility(player, lease);
                // The lease is dropped only after the restore succeeds; if the restore throws, the
                // lease stays so a later removeDisguise can try again.
                disguiseLeases.remove(playerId, lease);
            } catch (RuntimeException | LinkageError restoreFailure) {
                cleanupFailure = appendFailure(cleanupFailure, restoreFailure);
            }
            if (cleanupFailure != null) {
                failure.addSuppressed(cleanupFailure);
            }
            throw failure;
        }
    }

    public void removeDisguise(Player player) {
        removeDisguise(player, true);
    }

    /**
     * Removes this manager's owned disguise lease and restores any previous invisibility effect. The player is only
     * notified when {@code notifyPlayer} is set and the restore succeeded.
     */
    public void removeDisguise(Player player, boolean notifyPlayer) {
        UUID playerId = player.getUniqueId();
        WolfDisguiseLease<PotionEffect> lease = disguiseLeases.get(playerId);
        // Sounds are stopped even when there is no lease, which covers a task whose lease is
        // already gone.
        Throwable cleanupFailure = attemptCleanup(null, () -> stopPeriodicSounds(playerId));
        boolean restored = false;
        if (lease != null) {
            try {
                restoreInvisibility(player, lease);
                restored = true;
                disguiseLeases.remove(playerId, lease);
            } catch (RuntimeException | LinkageError restoreFailure) {
                cleanupFailure = appendFailure(cleanupFailure, restoreFailure);
            }
        }
        if (restored && notifyPlayer) {
            // A failure while sending the message is added to the collected failures instead of
            // replacing them.
            cleanupFailure = attemptCleanup(cleanupFailure,
                    () -> player.sendMessage("§7You transform back into your human form."));
        }
        // Does nothing when every step succeeded.
        rethrowCleanup(cleanupFailure);
    }

    public boolean isDisguised(Player player) {
        return disguiseLeases.containsKey(player.getUniqueId());
    }

    private void restoreInvisibility(Player player, WolfDisguiseLease<PotionEffect> lease) {
        // Removes whatever invisibility is active, whatever its source, before re-adding the
        // effect saved in the lease.
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        lease.previousEffect().ifPresent(previous -> {
            if (!player.addPotionEffect(previous, true)) {
                throw new IllegalStateException("Player rejected the pre-existing invisibility effect");
            }
        });
    }

    private void startPeriodicSounds(Player player) {
        // Cancels this player's existing task, so restarting the sounds never leaves two tasks
        // running.
        stopPeriodicSounds(player.getUniqueId());

        WolfPeriodicSoundPlan plan = WolfPeriodicSoundPlan.parse(
                plugin.getConfig().getInt("wolf-transformation.disguise.periodic-sounds.interval", 30),
                plugin.getConfig().getDouble("wolf-transformation.disguise.periodic-sounds.sound-chance", 0.7),
                plugin.getConfig().getStringList("wolf-transformation.disguise.periodic-sounds.sounds")
        );
        for (String invalidName : plan.invalidSoundNames()) {
            plugin.getLogger().warning("Invalid wolf sound: " + invalidName);
        }
        if (!plan.schedulable()) {
            plugin.getLogger().warning("Periodic wolf sounds are enabled but have no valid schedulable plan; no task was started.");
            return;
        }

        // Delay and period are both the interval times 20 ticks per second, e.g. an interval of 30
        // gives a first run after 600 ticks and then one every 600.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline() || !isDisguised(player)) {
                stopPeriodicSounds(player.getUniqueId());
                return;
            }

            // An empty result means the chance roll failed; with a chance of 0.7, about three runs
            // in ten play nothing. Names are resolved again here, and a name that doesn't resolve
            // plays nothing.
            plan.nextSoundName(random)
                .flatMap(name -> RuntimeValueOfNameResolver.resolve(Sound.class, name))
                .ifPresent(sound -> {
                    player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
                    // Covers a 16-block radius around the player and skips the player, who already
                    // heard the sound above.
                    player.getWorld().getNearbyPlayers(player.getLocation(), 16).forEach(nearbyPlayer -> {
                        if (!nearbyPlayer.equals(player)) {
                            nearbyPlayer.playSound(player.getLocation(), sound, 1.0f, 1.0f);
                        }
                    });
                });
        }, plan.intervalSeconds() * 20L, plan.intervalSeconds() * 20L);
        soundTasks.put(player.getUniqueId(), task);
    }

    private void stopPeriodicSounds(UUID playerId) {
        BukkitTask task = soundTasks.remove(playerId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Runs the action and merges a RuntimeException or LinkageError into the existing failure
     * instead of throwing it; other throwables still propagate.
     */
    private Throwable attemptCleanup(Throwable existing, Runnable action) {
        try {
            action.run();
            return existing;
        } catch (RuntimeException | LinkageError failure) {
            return appendFailure(existing, failure);
        }
    }

    /**
     * The first failure stays the primary one and later failures are attached to it as suppressed.
     */
    private Throwable appendFailure(Throwable existing, Throwable failure) {
        if (existing == null) {
            return failure;
        }
        existing.addSuppressed(failure);
        return existing;
    }

    /**
     * Only these two types are rethrown because they are the only ones the cleanup paths catch;
     * null is ignored.
     */
    private void rethrowCleanup(Throwable failure) {
        if (failure instanceof RuntimeException runtimeFailure) {
            throw runtimeFailure;
        }
        if (failure instanceof LinkageError linkageFailure) {
            throw linkageFailure;
        }
    }

    public void cleanupAll() {
        // The ids are copied into a new set because removeDisguise changes both maps during the
        // loop. Taking the union covers players that have only a task or only a lease.
        Set<UUID> ownedPlayers = new HashSet<>(disguiseLeases.keySet());
        ownedPlayers.addAll(soundTasks.keySet());
        for (UUID playerId : ownedPlayers) {
            Player player = Bukkit.getPlayer(playerId);
            try {
                if (player != null) {
                    // Shutdown is silent and restores any previous invisibility effect.
                    removeDisguise(player, false);
                } else {
                    // An offline player's effect can't be restored here, so the lease is simply
                    // dropped.
                    stopPeriodicSounds(playerId);
                    disguiseLeases.remove(playerId);
                }
            } catch (RuntimeException | LinkageError failure) {
                plugin.getLogger().log(Level.SEVERE,
                        "Failed to clean up wolf disguise state for " + playerId, failure);
            }
        }
        // Cancels any tasks left behind by a player whose cleanup failed above.
        for (BukkitTask task : soundTasks.values()) {
            try {
                task.cancel();
            } catch (RuntimeException | LinkageError failure) {
                plugin.getLogger().log(Level.SEVERE,
                        "Failed to cancel a remaining wolf sound task", failure);
            }
        }
        soundTasks.clear();
        disguiseLeases.clear();
    }
}
