/*
 * Keeps an in-memory cache of per-player data loaded from a PlayerDataStore, and serializes each
 * player's reads, writes and evictions on one of 64 striped monitors chosen from the UUID. Reads
 * load the player's data on first use and cache it. Every balance, key, booster or timestamp
 * change runs through mutate, which captures the mutable state, applies one lambda, saves once,
 * and restores the captured state if the lambda declines or the save fails. savePlayerData and
 * unloadPlayerData persist whatever is cached. unloadPlayerData evicts only after a successful
 * save. Reward-booster activation returns a receipt that compensateRewardBooster can later use to
 * undo it.
 */
package com.quavaren.data;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.boosters.FangBoosterDefinition;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataManager {

    /**
     * Must be a power of two, because lock() masks the hash with LOCK_STRIPES - 1 (63 here) to
     * pick a stripe.
     */
    private static final int LOCK_STRIPES = 64;

    private final PlayerDataStore store;
    private final Logger logger;
    private final LongSupplier clock;
    /**
     * Entries are added and removed only under the player's stripe lock. The concurrent map lets
     * saveAll iterate its keys without holding any stripe.
     */
    private final Map<UUID, PlayerData> playerDataCache = new ConcurrentHashMap<>();
    /**
     * Two UUIDs that land on the same stripe simply serialize against each other. Sharing a stripe
     * costs throughput but not correctness.
     */
    private final Object[] playerLocks = new Object[LOCK_STRIPES];

    public DataManager(QuavaRenPlugin plugin) {
        // Production wiring stores files in a "playerdata" folder under the plugin's data folder
        // and reads wall-clock time.
        this(
            new FilePlayerDataStore(plugin.getDataFolder().toPath().resolve("playerdata")),
            plugin.getLogger(),
            System::currentTimeMillis
        );
    }

    public DataManager(PlayerDataStore store, Logger logger) {
        this(store, logger, System::currentTimeMillis);
    }

    /**
     * The clock is read only to compute booster end times, so tests can pin it.
     */
    public DataManager(PlayerDataStore store, Logger logger, LongSupplier clock) {
        this.store = Objects.requireNonNull(store, "store");
        this.logger = Objects.requireNonNull(logger, "logger");
        this.clock = Objects.requireNonNull(clock, "clock");
        // Every stripe must exist before the first lock() call, or synchronizing on a null slot
        // would throw.
        for (int index = 0; index < playerLocks.length; index++) {
            playerLocks[index] = new Object();
        }
    }

    /**
     * Checking the cache and loading both happen under the stripe, so two first calls for one UUID
     * cannot both load and cache different instances. Callers receive the cached mutable object
     * itself. On failure nothing is cached, so the next call tries the load again.
     */
    public PlayerData getPlayerData(UUID uuid) {
        Objects.requireNonNull(uuid, "uuid");
        synchronized (lock(uuid)) {
            PlayerData cached = playerDataCache.get(uuid);
            if (cached != null) {
                return cached;
            }
            final PlayerData loaded;
            try {
                loaded = store.load(uuid);
                // Rejects a store result that is null or belongs to another player, so a wrong
                // object can never be cached under this UUID.
                if (loaded == null || !uuid.equals(loaded.getUUID())) {
                    throw new PlayerDataFormatException("Player store returned "
                        + (loaded == null ? "null" : loaded.getUUID())
                        + " while loading " + uuid);
                }
            } catch (IOException | PlayerDataFormatException exception) {
                logger.log(Level.SEVERE, "Failed to load player data for " + uuid + "; the file will not be replaced", exception);
                throw new PlayerDataPersistenceException("Failed to load player data for " + uuid, exception);
            }
            // The data is cached only after it passes validation.
            playerDataCache.put(uuid, loaded);
            return loaded;
        }
    }

    /** Returns an immutable view of the Fang and key balances taken under the player lock. */
    public PlayerBalanceSnapshot getBalanceSnapshot(UUID uuid) {
        Objects.requireNonNull(uuid, "uuid");
        synchronized (lock(uuid)) {
            // Java monitors are reentrant, so getPlayerData taking the same stripe again does not
            // deadlock. Holding it makes the Fang count and the key snapshot come from one
            // consistent state.
            PlayerData data = getPlayerData(uuid);
            return new PlayerBalanceSnapshot(data.getFangs(), data.getKeysSnapshot());
        }
    }

    /** Returns the last transformation timestamp after the same load validation as the balance snapshot. */
    public long getLastTransformTimestamp(UUID uuid) {
        Objects.requireNonNull(uuid, "uuid");
        synchronized (lock(uuid)) {
            // Unlike the mutation methods, this lets a PlayerDataPersistenceException from a
            // failed load reach the caller.
            return getPlayerData(uuid).getLastTransform();
        }
    }

    /**
     * The success flag is discarded; failures are only logged by persist.
     */
    public void savePlayerData(UUID uuid) {
        trySavePlayerData(uuid);
    }

    /** Attempts to save cached data and keeps it cached after a storage failure. */
    public boolean trySavePlayerData(UUID uuid) {
        // A null UUID yields false instead of throwing.
        if (uuid == null) {
            return false;
        }
        synchronized (lock(uuid)) {
            PlayerData data = playerDataCache.get(uuid);
            // Nothing cached means nothing to write, which counts as success. A player who is not
            // loaded is never loaded just to be saved.
            if (data == null) {
                return true;
            }
            return persist(uuid, data);
        }
    }

    /**
     * Persists the credit. If storage fails, memory is rolled back.
     */
    public boolean creditKeys(UUID uuid, String crateId, int amount) {
        // A null crateId becomes "" so that Map.of does not throw. The blank key then fails
        // creditKeysBatch's preflight, so the call returns false via INVALID_INPUT, as it does for
        // a zero or negative amount.
        return creditKeysBatch(uuid, Map.of(crateId == null ? "" : crateId, amount)).committed();
    }

    /**
     * Returns true only for COMMITTED. Invalid input, too few keys and a failed save all come back
     * as false.
     */
    public boolean debitKeys(UUID uuid, String crateId, int amount) {
        if (!validMutation(uuid, crateId, amount)) {
            return false;
        }
        return mutate(uuid, "wallet debit for crate '" + crateId + "'", data -> {
            // This check guarantees removeKeys never takes a balance below zero.
            if (data.getKeys(crateId) < amount) {
                return PlayerDataMutationResult.INSUFFICIENT_KEYS;
            }
            data.removeKeys(crateId, amount);
            return PlayerDataMutationResult.COMMITTED;
        }).committed();
    }

    /** Atomically credits multiple Key types and persists the complete set once. */
    public PlayerDataMutationResult creditKeysBatch(UUID uuid, Map<String, Integer> credits) {
        if (uuid == null || credits == null) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        // A defensive copy prevents malformed later mappings or caller mutations from bypassing preflight.
        LinkedHashMap<String, Integer> requested = new LinkedHashMap<>();
        // Any RuntimeException raised while copying the caller's map, for example from its
        // iteration, is reported as INVALID_INPUT instead of escaping.
        try {
            requested.putAll(credits);
        } catch (RuntimeException exception) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        if (requested.isEmpty()) {
            return PlayerDataMutationResult.NO_CHANGE;
        }
        // One bad entry rejects the whole batch before the player is loaded or locked, so no
        // credit in it is applied.
        for (Map.Entry<String, Integer> credit : requested.entrySet()) {
            if (credit.getKey() == null || credit.getKey().isBlank()
                    || credit.getValue() == null || credit.getValue() <= 0) {
                return PlayerDataMutationResult.INVALID_INPUT;
            }
        }
        return mutate(uuid, "batch wallet credit", data -> {
            for (Map.Entry<String, Integer> requestedCredit : requested.entrySet()) {
                // Every entry is checked for overflow before any entry is applied. For example, a
                // current balance of 2147483600 plus a credit of 100 fails because 2147483600 >
                // 2147483647 - 100 = 2147483547, and no key in the batch changes.
                int current = data.getKeys(requestedCredit.getKey());
                if (current > Integer.MAX_VALUE - requestedCredit.getValue()) {
                    return PlayerDataMutationResult.OVERFLOW;
                }
            }
            // Credits are applied in the insertion order of the copy, and the whole set is written
            // in a single save.
            requested.forEach((crateId, amount) -> data.setKeys(crateId, data.getKeys(crateId) + amount));
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /** Atomically adds Fangs and persists once. */
    public PlayerDataMutationResult creditFangs(UUID uuid, int amount) {
        if (uuid == null || amount <= 0) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(uuid, "Fang credit", data -> {
            // The check subtracts instead of adding so it cannot overflow itself. With fangs = MAX
            // - 5 and amount = 10, MAX - 5 > MAX - 10 gives OVERFLOW.
            if (data.getFangs() > Integer.MAX_VALUE - amount) {
                return PlayerDataMutationResult.OVERFLOW;
            }
            data.setFangs(data.getFangs() + amount);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /** Atomically removes Fangs and persists once. */
    public PlayerDataMutationResult debitFangs(UUID uuid, int amount) {
        if (uuid == null || amount <= 0) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(uuid, "Fang debit", data -> {
            if (data.getFangs() < amount) {
                return PlayerDataMutationResult.INSUFFICIENT_FANGS;
            }
            data.setFangs(data.getFangs() - amount);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /** Sets the Fang balance using a nonnegative absolute value. */
    public PlayerDataMutationResult setFangs(UUID uuid, int amount) {
        // Unlike the credit and debit methods, zero is allowed here. Setting the current value
        // still commits and writes.
        if (uuid == null || amount < 0) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(uuid, "Fang balance set", data -> {
            data.setFangs(amount);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /**
     * Debits Fangs only when the Key credit can also be represented in memory.
     * Both changes share one synchronized mutation and one durable write.
     */
    public PlayerDataMutationResult exchangeFangsForKey(UUID uuid, String crateId, int keyAmount, int fangCost) {
        // A fangCost of zero is accepted, while keyAmount must be positive.
        if (!validMutation(uuid, crateId, keyAmount) || fangCost < 0) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(uuid, "Fang-for-key exchange for crate '" + crateId + "'", data -> {
            // Both the Fang check and the key-overflow check run before either balance changes, so
            // a rejection leaves both as they were.
            if (data.getFangs() < fangCost) {
                return PlayerDataMutationResult.INSUFFICIENT_FANGS;
            }
            int currentKeys = data.getKeys(crateId);
            if (currentKeys > Integer.MAX_VALUE - keyAmount) {
                return PlayerDataMutationResult.OVERFLOW;
            }
            data.setFangs(data.getFangs() - fangCost);
            data.setKeys(crateId, currentKeys + keyAmount);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /** Debits Fangs and activates a purchased booster in one durable write. */
    public PlayerDataMutationResult purchaseBooster(UUID uuid, int fangCost, int multiplier, long durationSeconds) {
        // A multiplier below 2 is rejected here, which is stricter than FangBoosterState's minimum
        // of 1.
        if (uuid == null || fangCost < 0 || multiplier < 2 || durationSeconds <= 0L) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        final long endTime;
        try {
            // The end time is computed once, before the lock is taken. With the clock at 1_000_000
            // ms and a 60 s duration it is 1_060_000. A multiplication or addition that would
            // exceed a long returns OVERFLOW.
            endTime = Math.addExact(clock.getAsLong(), Math.multiplyExact(durationSeconds, 1000L));
        } catch (ArithmeticException overflow) {
            return PlayerDataMutationResult.OVERFLOW;
        }
        return mutate(uuid, "Fang booster purchase", data -> {
            if (data.getFangs() < fangCost) {
                return PlayerDataMutationResult.INSUFFICIENT_FANGS;
            }
            data.setFangs(data.getFangs() - fangCost);
            data.restoreBooster(multiplier, endTime);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /**
     * Activates the crate-reward booster.
     * The previous state is returned after a durable write so the activation can be
     * compensated through {@link #compensateRewardBooster}.
     */
    public FangBoosterActivationResult activateRewardBooster(UUID uuid, int multiplier, long durationSeconds) {
        // Input must fall within the multiplier and duration bounds set by FangBoosterDefinition.
        if (uuid == null
                || multiplier < FangBoosterDefinition.MIN_MULTIPLIER
                || multiplier > FangBoosterDefinition.MAX_MULTIPLIER
                || durationSeconds < FangBoosterDefinition.MIN_DURATION_SECONDS
                || durationSeconds > FangBoosterDefinition.MAX_DURATION_SECONDS) {
            return FangBoosterActivationResult.failed(PlayerDataMutationResult.INVALID_INPUT);
        }
        final long endTime;
        try {
            endTime = Math.addExact(clock.getAsLong(), Math.multiplyExact(durationSeconds, 1000L));
        } catch (ArithmeticException overflow) {
            return FangBoosterActivationResult.failed(PlayerDataMutationResult.OVERFLOW);
        } catch (RuntimeException | LinkageError clockFailure) {
            logger.log(Level.SEVERE, "Could not read the clock for Fang booster activation", clockFailure);
            return FangBoosterActivationResult.failed(PlayerDataMutationResult.PERSISTENCE_FAILURE);
        }
        // A non-positive end time, such as one produced by a clock that returns a negative value,
        // is reported as OVERFLOW.
        if (endTime <= 0L) {
            return FangBoosterActivationResult.failed(PlayerDataMutationResult.OVERFLOW);
        }

        // Holding the stripe from capturing previous through mutate, which re-enters the same
        // monitor, stops any other change from slipping in between. That keeps the receipt's
        // previous state exact.
        synchronized (lock(uuid)) {
            PlayerData data = getLoadedForMutation(uuid);
            if (data == null) {
                return FangBoosterActivationResult.failed(PlayerDataMutationResult.PERSISTENCE_FAILURE);
            }
            // If the stored booster has a multiplier below 1 or a negative end time, the
            // FangBoosterState constructor throws here, before anything has changed.
            FangBoosterState previous = boosterState(data);
            PlayerDataMutationResult status = mutate(
                uuid,
                "crate-reward Fang booster activation",
                current -> {
                    current.restoreBooster(multiplier, endTime);
                    return PlayerDataMutationResult.COMMITTED;
                }
            );
            // On a non-COMMITTED status, mutate has already restored the data, so no receipt is
            // issued.
            if (status != PlayerDataMutationResult.COMMITTED) {
                return FangBoosterActivationResult.failed(status);
            }
            return FangBoosterActivationResult.committed(
                new FangBoosterActivationReceipt(uuid, previous,
                    new FangBoosterState(multiplier, endTime))
            );
        }
    }

    /** Restores the exact booster state captured by {@link #activateRewardBooster}. */
    public PlayerDataMutationResult compensateRewardBooster(FangBoosterActivationReceipt receipt) {
        if (receipt == null) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(
            receipt.playerId(),
            "crate-reward Fang booster delivery compensation",
            data -> {
                // This acts as a compare-and-set. The booster is restored only if it still equals
                // what the activation set. If a later purchase or activation replaced it,
                // STATE_CONFLICT leaves that newer booster in place. An invalid stored state makes
                // boosterState throw IllegalArgumentException, which mutate maps to INVALID_INPUT.
                if (!boosterState(data).equals(receipt.activated())) {
                    return PlayerDataMutationResult.STATE_CONFLICT;
                }
                data.restoreBooster(receipt.previous().multiplier(),
                    receipt.previous().endTimeMillis());
                return PlayerDataMutationResult.COMMITTED;
            }
        );
    }

    /**
     * Reads the stored multiplier and end time as they are, so the comparison matches exactly what
     * activation wrote.
     */
    private FangBoosterState boosterState(PlayerData data) {
        return new FangBoosterState(data.getStoredBoosterMultiplier(), data.getBoosterEndTime());
    }

    /** Debits the transformation cost and records its timestamp together. */
    public PlayerDataMutationResult purchaseTransformation(UUID uuid, int fangCost, long transformTimestamp) {
        // The timestamp is supplied by the caller, not read from the injected clock.
        if (uuid == null || fangCost < 0 || transformTimestamp < 0L) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(uuid, "wolf transformation purchase", data -> {
            if (data.getFangs() < fangCost) {
                return PlayerDataMutationResult.INSUFFICIENT_FANGS;
            }
            data.setFangs(data.getFangs() - fangCost);
            data.setLastTransform(transformTimestamp);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /**
     * Restores both Fangs and the prior timestamp for a committed purchase, provided the
     * stored timestamp still matches the failed purchase.
     */
    public PlayerDataMutationResult refundTransformation(UUID uuid, int fangRefund,
            long expectedFailedTimestamp, long previousTransformTimestamp) {
        if (uuid == null || fangRefund < 0
                || expectedFailedTimestamp < 0L || previousTransformTimestamp < 0L) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(uuid, "wolf transformation delivery refund", data -> {
            // The refund applies only if the timestamp still equals the failed purchase's. For
            // example, if a purchase moved lastTransform from 3000 to 5000, then refund(expected
            // 5000, previous 3000) adds the Fangs back and restores 3000. If another transform has
            // since set 6000, it returns STATE_CONFLICT and changes nothing.
            if (data.getLastTransform() != expectedFailedTimestamp) {
                return PlayerDataMutationResult.STATE_CONFLICT;
            }
            if (data.getFangs() > Integer.MAX_VALUE - fangRefund) {
                return PlayerDataMutationResult.OVERFLOW;
            }
            data.setFangs(Math.addExact(data.getFangs(), fangRefund));
            data.setLastTransform(previousTransformTimestamp);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /** Persists a non-balance transformation timestamp mutation. */
    public PlayerDataMutationResult setLastTransform(UUID uuid, long timestamp) {
        if (uuid == null || timestamp < 0L) {
            return PlayerDataMutationResult.INVALID_INPUT;
        }
        return mutate(uuid, "wolf transformation timestamp", data -> {
            // Returning NO_CHANGE makes mutate skip the save, so an unchanged timestamp causes no
            // disk write.
            if (data.getLastTransform() == timestamp) {
                return PlayerDataMutationResult.NO_CHANGE;
            }
            data.setLastTransform(timestamp);
            return PlayerDataMutationResult.COMMITTED;
        });
    }

    /**
     * Turns a failed load into null, so mutation paths can report PERSISTENCE_FAILURE instead of
     * throwing.
     */
    private PlayerData getLoadedForMutation(UUID uuid) {
        try {
            return getPlayerData(uuid);
        } catch (PlayerDataPersistenceException exception) {
            return null;
        }
    }

    private boolean validMutation(UUID uuid, String crateId, int amount) {
        return uuid != null && crateId != null && !crateId.isBlank() && amount > 0;
    }

    /**
     * This is the single path for changing player data. It loads the data, captures it, applies
     * the lambda, saves, and rolls back. All of this happens under the player's stripe.
     */
    private PlayerDataMutationResult mutate(UUID uuid, String operation, PlayerMutation mutation) {
        synchronized (lock(uuid)) {
            PlayerData data = getLoadedForMutation(uuid);
            if (data == null) {
                return PlayerDataMutationResult.PERSISTENCE_FAILURE;
            }
            final PlayerState before = PlayerState.capture(data);
            final PlayerDataMutationResult result;
            try {
                result = Objects.requireNonNull(mutation.apply(data), "mutation result");
            } catch (ArithmeticException overflow) {
                before.restore(data);
                return PlayerDataMutationResult.OVERFLOW;
            } catch (IllegalArgumentException invalid) {
                before.restore(data);
                return PlayerDataMutationResult.INVALID_INPUT;
            }
            // Any status other than COMMITTED, such as NO_CHANGE, INSUFFICIENT_FANGS or
            // STATE_CONFLICT, undoes the lambda's edits and skips the save.
            if (result != PlayerDataMutationResult.COMMITTED) {
                before.restore(data);
                return result;
            }
            Throwable failure = saveFailure(data);
            if (failure == null) {
                return PlayerDataMutationResult.COMMITTED;
            }
            // After a failed save, memory is put back to its state before the mutation, so the
            // failed change does not linger in the cache.
            before.restore(data);
            logger.log(Level.SEVERE, "Failed " + operation + " for player " + uuid + "; the attempted player-data mutation was rolled back", failure);
            return PlayerDataMutationResult.PERSISTENCE_FAILURE;
        }
    }

    /**
     * Unlike mutate, a failed save here keeps the cached state as it is, so unsaved changes remain
     * for a later attempt.
     */
    private boolean persist(UUID uuid, PlayerData data) {
        Throwable failure = saveFailure(data);
        if (failure == null) {
            return true;
        }
        logger.log(Level.SEVERE, "Failed to save player data for " + uuid + "; the cached state was retained", failure);
        return false;
    }

    /** Saves this player and returns the failure instead of throwing it, or null on success. */
    private Throwable saveFailure(PlayerData data) {
        // Both checked and unchecked save failures are returned rather than thrown, so callers
        // decide whether to roll back or keep the data. Errors still propagate.
        try {
            store.save(data);
            return null;
        } catch (IOException exception) {
            return exception;
        } catch (RuntimeException exception) {
            return exception;
        }
    }

    /**
     * Each player is saved under their own stripe. Failures are only logged. The key-set iteration
     * is weakly consistent, so players loaded or unloaded during the loop may or may not be
     * visited.
     */
    public void saveAll() {
        for (UUID uuid : playerDataCache.keySet()) {
            savePlayerData(uuid);
        }
    }

    /** Evicts cached state only after it has been durably saved. */
    public boolean unloadPlayerData(UUID uuid) {
        if (uuid == null) {
            return false;
        }
        synchronized (lock(uuid)) {
            PlayerData data = playerDataCache.get(uuid);
            if (data == null) {
                return true;
            }
            // If the save fails, the data stays cached so unsaved changes are not lost and a later
            // unload or save can retry.
            if (!persist(uuid, data)) {
                return false;
            }
            playerDataCache.remove(uuid);
            return true;
        }
    }

    /**
     * XOR-ing the upper 16 bits into the lower ones lets the high hash bits affect the 6-bit mask.
     * For example, a hash of 0x00010000 becomes 0x00010001, which selects stripe 1 rather than
     * stripe 0.
     */
    private Object lock(UUID uuid) {
        int hash = uuid.hashCode();
        hash ^= (hash >>> 16);
        return playerLocks[hash & (LOCK_STRIPES - 1)];
    }

    /** A single change applied to a player's loaded data. */
    @FunctionalInterface
    private interface PlayerMutation {
        /**
         * Returning COMMITTED keeps the edits and triggers one save. Any other status makes mutate
         * roll the edits back.
         */
        PlayerDataMutationResult apply(PlayerData data);
    }

    /** Captures player data state that this manager can mutate. */
    private record PlayerState(int fangs, long lastTransform, Map<String, Integer> keys, int boosterMultiplier, long boosterEndTime) {

        /**
         * Captures every field that the mutation lambdas in this class write: Fangs, last
         * transform, keys and booster.
         */
        private static PlayerState capture(PlayerData data) {
            return new PlayerState(
                data.getFangs(),
                data.getLastTransform(),
                data.getKeysSnapshot(),
                data.getStoredBoosterMultiplier(),
                data.getBoosterEndTime()
            );
        }

        /**
         * Writes back all five captured values, so a rollback undoes any mix of changes a lambda
         * made.
         */
        private void restore(PlayerData data) {
            data.setFangs(fangs);
            data.setLastTransform(lastTransform);
            data.replaceKeys(keys);
            data.restoreBooster(boosterMultiplier, boosterEndTime);
        }
    }
}
