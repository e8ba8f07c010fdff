/*
 * Sells and runs a timed wolf transformation for a player. A purchase checks the cooldown held by
 * the data manager, validates the configured duration and snapshots the player's current effects
 * of the enabled types. It then hands delivery and rollback callbacks to the purchase coordinator.
 * Delivery applies the effects, disguise and cosmetics, schedules an end task and registers a
 * session keyed by player UUID; the session's baseline later restores the earlier effects. Expiry,
 * exit, death and plugin disable each remove the session before undoing it, so a later expiry task
 * finds nothing left to undo.
 */
package com.quavaren.managers;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.config.RuntimeValueOfNameResolver;
import com.quavaren.data.PlayerDataMutationResult;
import com.quavaren.utils.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Owns the wolf-transformation lease: payment/cooldown, disguise, configured
 * status effects, visual/audio cosmetics, expiry and every exit path. Only
 * pre-existing effects of the configured types are saved and restored on close.
 */
public class WolfTransformManager {
    private final QuavaRenPlugin plugin;
    /**
     * Active sessions keyed by player UUID, each holding the effect baseline to restore and a
     * handle that cancels the scheduled end task.
     */
    private final TransformationSessionRegistry<TransformationBaseline> transformedPlayers;
    private final WolfDisguiseManager disguiseManager;
    private final TransformationPurchaseCoordinator purchaseCoordinator;

    public WolfTransformManager(QuavaRenPlugin plugin) {
        this.plugin = plugin;
        this.transformedPlayers = new TransformationSessionRegistry<>();
        this.disguiseManager = new WolfDisguiseManager(plugin);
        // The coordinator reads wall-clock milliseconds, which gives the transformStarted value
        // passed to delivery.
        this.purchaseCoordinator = new TransformationPurchaseCoordinator(plugin.getDataManager(), System::currentTimeMillis,
                plugin.getLogger());
    }

    public boolean isTransformed(Player player) {
        return transformedPlayers.isActive(player.getUniqueId());
    }

    /**
     * Refused while a session is active, so a player cannot stack two transformations.
     */
    public boolean canTransform(Player player) {
        if (isTransformed(player)) {
            return false;
        }
        long lastTransform = plugin.getDataManager().getLastTransformTimestamp(player.getUniqueId());
        // The config value is in seconds and the stored timestamp in milliseconds, hence the
        // factor of 1000.
        long cooldown = plugin.getConfig().getLong("shop.wolf-transformation.cooldown") * 1000L;
        long timePassed = System.currentTimeMillis() - lastTransform;
        return timePassed >= cooldown;
    }

    public long getCooldownRemaining(Player player) {
        long lastTransform = plugin.getDataManager().getLastTransformTimestamp(player.getUniqueId());
        long cooldown = plugin.getConfig().getLong("shop.wolf-transformation.cooldown") * 1000L;
        long timePassed = System.currentTimeMillis() - lastTransform;
        // Clamped at zero and truncated to whole seconds. With a 300 s cooldown and 10,500 ms
        // elapsed, 289,500 ms remain, which is reported as 289.
        return Math.max(0, cooldown - timePassed) / 1000;
    }

    public void transform(Player player) {
        if (!canTransform(player)) {
            return;
        }

        // Zero fang cost: this entry point only spends the cooldown. Any uncommitted result is
        // reported to the player.
        PlayerDataMutationResult result = purchaseAndTransform(player, 0);
        if (!result.committed()) {
            sendPersistenceFailure(player, result);
        }
    }

    /**
     * Validates the configured duration and captures the player's effect baseline,
     * then lets the purchase coordinator charge the player and deliver the
     * transformation, with a rollback callback for failed purchases.
     */
    public PlayerDataMutationResult purchaseAndTransform(Player player, int fangCost) {
        if (!canTransform(player)) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        int duration = plugin.getConfig().getInt("shop.wolf-transformation.duration");
        try {
            // The lease is built only to validate the duration, which must convert to a positive,
            // bounded tick count. The IllegalArgumentException it throws for a bad value stops the
            // purchase before any charge.
            WolfDisguiseLease.create(null, duration);
        } catch (IllegalArgumentException invalidDuration) {
            plugin.getLogger().warning("Wolf transformation duration must fit a positive bounded tick duration; purchase cancelled.");
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        TransformationBaseline baseline;
        try {
            // The baseline is captured before payment so the rollback callback below can restore
            // exactly this state.
            baseline = captureBaseline(player);
        } catch (RuntimeException | LinkageError captureFailure) {
            plugin.getLogger().log(Level.SEVERE,
                    "Could not capture the player's pre-transformation effects; purchase cancelled.", captureFailure);
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return purchaseCoordinator.purchase(player.getUniqueId(), fangCost,
                transformStarted -> deliverTransformation(player, duration, transformStarted, baseline),
                () -> rollbackTransformation(player, baseline));
    }

    /**
     * Runs as the coordinator's delivery callback. Any exception thrown here, including a rejected
     * effect, reaches the coordinator before the session is registered.
     */
    private void deliverTransformation(Player player, int duration, long transformStarted,
            TransformationBaseline baseline) {
        // Recomputes the tick count from the same duration already validated in
        // purchaseAndTransform.
        int durationTicks = WolfDisguiseLease.create(null, duration).durationTicks();

        // Apply only the effects enabled in config.
        if (baseline.ownedEffectTypes().contains(PotionEffectType.SPEED)) {
            int amplifier = plugin.getConfig().getInt("wolf-transformation.effects.speed.amplifier");
            applyOwnedEffect(player, PotionEffectType.SPEED, durationTicks, amplifier);
        }
        if (baseline.ownedEffectTypes().contains(PotionEffectType.JUMP_BOOST)) {
            int amplifier = plugin.getConfig().getInt("wolf-transformation.effects.jump_boost.amplifier");
            applyOwnedEffect(player, PotionEffectType.JUMP_BOOST, durationTicks, amplifier);
        }
        if (baseline.ownedEffectTypes().contains(PotionEffectType.NIGHT_VISION)) {
            int amplifier = plugin.getConfig().getInt("wolf-transformation.effects.night_vision.amplifier");
            applyOwnedEffect(player, PotionEffectType.NIGHT_VISION, durationTicks, amplifier);
        }
        if (baseline.ownedEffectTypes().contains(PotionEffectType.STRENGTH)) {
            int amplifier = plugin.getConfig().getInt("wolf-transformation.effects.strength.amplifier");
            applyOwnedEffect(player, PotionEffectType.STRENGTH, durationTicks, amplifier);
        }

        disguiseManager.disguiseAsWolf(player, duration);

        if (plugin.getConfig().getBoolean("wolf-transformation.cosmetics.sound-on-transform")) {
            String soundType = plugin.getConfig().getString("wolf-transformation.cosmetics.sound-type");
            RuntimeValueOfNameResolver.resolve(Sound.class, soundType).ifPresentOrElse(sound -> {
                player.playSound(player.getLocation(), sound, 1f, 1f);
                // The player heard the sound above, so the equality check stops a second playback
                // for them. Other players within 16 blocks hear it at the player's location.
                player.getWorld().getNearbyPlayers(player.getLocation(), 16).forEach(nearbyPlayer -> {
                    if (!nearbyPlayer.equals(player)) {
                        nearbyPlayer.playSound(player.getLocation(), sound, 1f, 1f);
                    }
                });
            }, () -> plugin.getLogger().warning("Invalid sound type: " + soundType));
        }
        if (plugin.getConfig().getBoolean("wolf-transformation.cosmetics.particle-effects")) {
            spawnTransformParticles(player);
        }

        // Expiry in epoch milliseconds. A start of 1,000,000 with a duration of 60 gives
        // 1,060,000. addExact and multiplyExact throw ArithmeticException on overflow instead of
        // wrapping.
        long expiresAt = Math.addExact(transformStarted, Math.multiplyExact((long) duration, 1000L));
        // The task is scheduled before registration because the registry needs its cancel handle.
        BukkitTask endTask = Bukkit.getScheduler().runTaskLater(plugin, () -> endTransform(player, true), durationTicks);
        try {
            transformedPlayers.register(player.getUniqueId(), expiresAt, baseline, endTask::cancel);
        } catch (RuntimeException | LinkageError failure) {
            // Without this cancel, a failed registration would leave a task that later ends a
            // transformation no session tracks.
            endTask.cancel();
            throw failure;
        }

        String message = plugin.getConfig().getString("messages.wolf-transform")
                .replace("{duration}", String.valueOf(duration));
        player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + message));
    }

    /** Applies an effect, throwing if Bukkit rejects it so no lease gets registered. */
    private void applyOwnedEffect(Player player, PotionEffectType type, int durationTicks, int amplifier) {
        // The final true forces the new effect to replace any existing one of the same type. That
        // existing effect was saved in the baseline.
        if (!player.addPotionEffect(new PotionEffect(type, durationTicks, amplifier, false, false, true), true)) {
            throw new IllegalStateException("Player rejected wolf transformation effect " + type);
        }
    }

    /**
     * Records only the enabled types the player already has, plus whether a disguise was already
     * active. This is what rollback and end paths restore to.
     */
    private TransformationBaseline captureBaseline(Player player) {
        Set<PotionEffectType> ownedEffectTypes = ownedTransformationEffectTypes();
        Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
        for (PotionEffectType type : ownedEffectTypes) {
            PotionEffect existing = player.getPotionEffect(type);
            if (existing != null) {
                effects.put(type, existing);
            }
        }
        return new TransformationBaseline(effects, ownedEffectTypes, disguiseManager.isDisguised(player));
    }

    /**
     * Undoes a partially or fully delivered transformation. Every step is attempted
     * so an earlier exception cannot skip later ones; the first failure is rethrown.
     */
    private void rollbackTransformation(Player player, TransformationBaseline baseline) {
        List<Runnable> cleanup = new ArrayList<>();
        // Delivery may have failed before registering, so a null session is possible. The effect
        // and disguise steps below still run.
        TransformationSessionRegistry.Session<TransformationBaseline> session = transformedPlayers.remove(player.getUniqueId());
        if (session != null) {
            cleanup.add(session::cancelEndTask);
        }
        // A disguise the player already had before buying is left in place.
        if (!baseline.disguised()) {
            cleanup.add(() -> disguiseManager.removeDisguise(player, false));
        }
        for (PotionEffectType type : baseline.ownedEffectTypes()) {
            cleanup.add(() -> {
                // Each owned type is cleared first. The saved pre-transformation effect, if any,
                // is then reapplied, so a type the player lacked before ends up absent.
                player.removePotionEffect(type);
                PotionEffect previous = baseline.effects().get(type);
                if (previous != null && !player.addPotionEffect(previous, true)) {
                    throw new IllegalStateException("Player rejected a pre-transformation potion effect");
                }
            });
        }
        Throwable firstFailure = null;
        for (Runnable action : cleanup) {
            try {
                action.run();
            } catch (RuntimeException | LinkageError cleanupFailure) {
                if (firstFailure == null) {
                    firstFailure = cleanupFailure;
                } else if (cleanupFailure != firstFailure) {
                    firstFailure.addSuppressed(cleanupFailure);
                }
            }
        }
        // The first failure is rethrown with its own type, so the coordinator sees a
        // RuntimeException or LinkageError unchanged.
        if (firstFailure instanceof RuntimeException runtimeFailure) {
            throw runtimeFailure;
        }
        if (firstFailure instanceof LinkageError linkageFailure) {
            throw linkageFailure;
        }
    }

    /**
     * Reads the four enabled flags into an immutable snapshot. It is empty when none are enabled,
     * and the transformation then carries only the disguise and cosmetics.
     */
    private Set<PotionEffectType> ownedTransformationEffectTypes() {
        Set<PotionEffectType> enabled = new LinkedHashSet<>();
        if (plugin.getConfig().getBoolean("wolf-transformation.effects.speed.enabled")) {
            enabled.add(PotionEffectType.SPEED);
        }
        if (plugin.getConfig().getBoolean("wolf-transformation.effects.jump_boost.enabled")) {
            enabled.add(PotionEffectType.JUMP_BOOST);
        }
        if (plugin.getConfig().getBoolean("wolf-transformation.effects.night_vision.enabled")) {
            enabled.add(PotionEffectType.NIGHT_VISION);
        }
        if (plugin.getConfig().getBoolean("wolf-transformation.effects.strength.enabled")) {
            enabled.add(PotionEffectType.STRENGTH);
        }
        return Set.copyOf(enabled);
    }

    /** Reports a failed purchase to the log and the player according to its result. */
    private void sendPersistenceFailure(Player player, PlayerDataMutationResult result) {
        // Delivery failed but payment and cooldown were put back.
        if (result == PlayerDataMutationResult.DELIVERY_FAILURE) {
            plugin.getLogger().warning("Wolf transformation delivery failed for " + player.getUniqueId()
                    + "; payment and cooldown were restored.");
            player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix")
                    + "&cYour transformation could not be delivered; your payment and cooldown were restored."));
            return;
        }
        // Both delivery and its compensation failed, so the charge or cooldown may remain.
        if (result == PlayerDataMutationResult.DELIVERY_FAILURE_REFUND_FAILED) {
            plugin.getLogger().severe("CRITICAL: Wolf transformation delivery and compensation failed for "
                    + player.getUniqueId() + "; manual administrator review is required.");
            player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix")
                    + "&4&lCRITICAL: &cTransformation and automatic restoration failed. You may remain charged or on cooldown; "
                    + "contact an administrator."));
            return;
        }
        // Any other uncommitted result is treated as a failure to save the purchase or cooldown.
        plugin.getLogger().warning("Wolf transformation for " + player.getUniqueId()
                + " was cancelled because its purchase/cooldown could not be saved (" + result + ").");
        player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix")
                + "&cYour transformation could not be saved. Please try again."));
    }

    private void spawnTransformParticles(Player player) {
        String particleType = plugin.getConfig().getString("wolf-transformation.cosmetics.particle-type");
        try {
            // An unknown name makes valueOf throw IllegalArgumentException, which is logged
            // instead of interrupting delivery.
            Particle particle = Particle.valueOf(particleType);
            // Fifty particles one block above the player's feet, spread 0.5 on each axis at speed
            // 0.1.
            player.getWorld().spawnParticle(particle, player.getLocation().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.1);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid particle type: " + particleType);
        }
    }

    /**
     * Ends a player's transformation. Without an active session, a non-notifying
     * call still clears any leftover disguise. Every cleanup step is attempted and
     * failures are logged together.
     */
    private void endTransform(Player player, boolean notifyPlayer) {
        // Removing the session first means a second call, such as the scheduled expiry after an
        // exit, finds nothing and returns.
        TransformationSessionRegistry.Session<TransformationBaseline> session =
                transformedPlayers.remove(player.getUniqueId());
        if (session == null) {
            // A null session with notification is an expiry task with nothing left to do. Without
            // notification (exit or death), a leftover disguise is still cleared.
            if (!notifyPlayer) {
                try {
                    disguiseManager.removeDisguise(player, false);
                } catch (RuntimeException | LinkageError failure) {
                    plugin.getLogger().log(Level.SEVERE,
                            "Failed to clean up orphaned wolf disguise state for " + player.getUniqueId(), failure);
                }
            }
            return;
        }

        Throwable cleanupFailure = null;
        // Cancelling matters when exit or death comes before expiry; once the task itself is
        // running, the cancel has no further effect.
        cleanupFailure = attemptCleanup(cleanupFailure, session::cancelEndTask);
        // Unlike rollback, this removes the disguise even if the player had one before buying.
        cleanupFailure = attemptCleanup(cleanupFailure, () -> disguiseManager.removeDisguise(player, false));
        for (PotionEffectType type : session.baseline().ownedEffectTypes()) {
            cleanupFailure = attemptCleanup(cleanupFailure, () -> {
                player.removePotionEffect(type);
                PotionEffect previous = session.baseline().effects().get(type);
                if (previous != null && !player.addPotionEffect(previous, true)) {
                    throw new IllegalStateException("Player rejected a pre-transformation potion effect");
                }
            });
        }
        // The end message is sent only on expiry and only to an online player.
        if (notifyPlayer && player.isOnline()) {
            cleanupFailure = attemptCleanup(cleanupFailure, () -> {
                String message = plugin.getConfig().getString("messages.wolf-transform-end");
                player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + message));
            });
        }
        if (cleanupFailure != null) {
            plugin.getLogger().log(Level.SEVERE,
                    "Wolf transformation cleanup was incomplete for " + player.getUniqueId(), cleanupFailure);
        }
    }

    public void onPlayerExit(Player player) {
        endTransform(player, false);
    }

    public void onPlayerDeath(Player player) {
        endTransform(player, false);
    }

    /**
     * Runs one step and returns the first failure seen, adding later failures to it as suppressed.
     * Callers thread the result through each step and log it once.
     */
    private Throwable attemptCleanup(Throwable existing, Runnable action) {
        try {
            action.run();
            return existing;
        } catch (RuntimeException | LinkageError failure) {
            if (existing == null) {
                return failure;
            }
            existing.addSuppressed(failure);
            return existing;
        }
    }

    public double getDamageMultiplier() {
        // Falls back to 1.0 when the key is absent.
        return plugin.getConfig().getDouble("wolf-transformation.damage-boost", 1.0);
    }

    public boolean hasNoFallDamage() {
        // Falls back to false when the key is absent.
        return plugin.getConfig().getBoolean("wolf-transformation.no-fall-damage", false);
    }

    public void reload() {}

    /** Ends every session, restoring online players and cancelling the tasks of offline ones. */
    public void cleanup() {
        // drain empties the registry, so expiry tasks that still fire later find no session.
        for (TransformationSessionRegistry.Session<TransformationBaseline> session : transformedPlayers.drain()) {
            Player player = Bukkit.getPlayer(session.playerId());
            if (player != null) {
                Throwable failure = null;
                failure = attemptCleanup(failure, session::cancelEndTask);
                failure = attemptCleanup(failure, () -> disguiseManager.removeDisguise(player, false));
                for (PotionEffectType type : session.baseline().ownedEffectTypes()) {
                    failure = attemptCleanup(failure, () -> {
                        player.removePotionEffect(type);
                        PotionEffect previous = session.baseline().effects().get(type);
                        if (previous != null && !player.addPotionEffect(previous, true)) {
                            throw new IllegalStateException("Player rejected a pre-transformation potion effect");
                        }
                    });
                }
                if (failure != null) {
                    plugin.getLogger().log(Level.SEVERE,
                            "Wolf transformation disable cleanup was incomplete for " + session.playerId(), failure);
                }
                continue;
            }
            // For an offline player only the task is cancelled. Effects and disguise are not
            // touched here.
            try {
                session.cancelEndTask();
            } catch (RuntimeException | LinkageError failure) {
                plugin.getLogger().log(Level.SEVERE,
                        "Could not cancel an offline transformation task for " + session.playerId(), failure);
            }
        }
        // Runs after every session is handled and clears whatever disguise state the disguise
        // manager still holds.
        disguiseManager.cleanupAll();
    }

    public WolfDisguiseManager getDisguiseManager() {
        return disguiseManager;
    }

    /**
     * Immutable snapshot taken before payment. ownedEffectTypes lists every type this
     * transformation may change, and effects holds only those the player had.
     */
    private record TransformationBaseline(Map<PotionEffectType, PotionEffect> effects,
                                          Set<PotionEffectType> ownedEffectTypes,
                                          boolean disguised) {
        private TransformationBaseline {
            // Defensive copies keep the baseline fixed after capture. Map.copyOf and Set.copyOf
            // also reject null keys and values.
            effects = Map.copyOf(effects);
            ownedEffectTypes = Set.copyOf(ownedEffectTypes);
        }
    }
}
