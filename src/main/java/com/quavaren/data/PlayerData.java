/*
 * Holds one player's mutable state: a non-negative Fang balance, positive key counts per crate ID,
 * a last-transformation timestamp, and a stored booster multiplier with its end time. Each setter
 * throws IllegalArgumentException on an invalid value before changing anything. Nothing here is
 * synchronized.
 */
package com.quavaren.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** One player's Fangs, crate keys, transformation timestamp and booster; setters reject invalid values. */
public final class PlayerData {

    private final UUID uuid;
    private int fangs;
    private final Map<String, Integer> keys = new LinkedHashMap<>();
    private long lastTransform;
    /**
     * Multiplier 1 with end time 0 is the no-booster state that restoreBooster documents.
     */
    private int boosterMultiplier = 1;
    private long boosterEndTime;

    public PlayerData(UUID uuid) {
        this.uuid = Objects.requireNonNull(uuid, "uuid");
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getFangs() {
        return fangs;
    }

    public void setFangs(int fangs) {
        if (fangs < 0) {
            throw new IllegalArgumentException("Fang balance cannot be negative");
        }
        this.fangs = fangs;
    }

    public int getKeys(String crateId) {
        // A crate with no entry reads as 0.
        return keys.getOrDefault(crateId, 0);
    }

    public void setKeys(String crateId, int amount) {
        requireKeyId(crateId);
        if (amount < 0) {
            throw new IllegalArgumentException("Key balance cannot be negative");
        }
        // A zero count removes the entry, so the map holds only positive counts and snapshots list
        // only crates with keys.
        if (amount == 0) {
            keys.remove(crateId);
        } else {
            keys.put(crateId, amount);
        }
    }

    public void removeKeys(String crateId, int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Key removal cannot be negative");
        }
        // Removing more than is held gives a negative total, which setKeys rejects without
        // changing anything; holding 3 and removing 5 gives -2 and throws.
        setKeys(crateId, getKeys(crateId) - amount);
    }

    public Map<String, Integer> getKeysSnapshot() {
        // The copy is taken before wrapping, so later changes to this player do not show in the
        // returned map, and callers cannot modify it.
        return Collections.unmodifiableMap(new LinkedHashMap<>(keys));
    }

    public void replaceKeys(Map<String, Integer> replacement) {
        // Everything is validated into a separate map before the keys are cleared, so an invalid
        // entry throws with the old keys intact; zero counts are dropped.
        LinkedHashMap<String, Integer> validated = new LinkedHashMap<>();
        replacement.forEach((crateId, amount) -> {
            requireKeyId(crateId);
            if (amount == null || amount < 0) {
                throw new IllegalArgumentException("Key balance cannot be null or negative");
            }
            if (amount > 0) {
                validated.put(crateId, amount);
            }
        });
        keys.clear();
        keys.putAll(validated);
    }

    public long getLastTransform() {
        return lastTransform;
    }

    public void setLastTransform(long lastTransform) {
        if (lastTransform < 0L) {
            throw new IllegalArgumentException("Transformation timestamp cannot be negative");
        }
        this.lastTransform = lastTransform;
    }

    /** Sets the stored booster as it was saved; (1, 0) means no booster. */
    public void restoreBooster(int multiplier, long endTimeMillis) {
        if (multiplier < 1 || endTimeMillis < 0L) {
            throw new IllegalArgumentException("Invalid Fang booster state");
        }
        this.boosterMultiplier = multiplier;
        this.boosterEndTime = endTimeMillis;
    }

    /**
     * Returns the multiplier as stored, even after expiry, so that it round-trips on save;
     * getBoosterMultiplier gives the effective value.
     */
    public int getStoredBoosterMultiplier() {
        return boosterMultiplier;
    }

    public long getBoosterEndTime() {
        return boosterEndTime;
    }

    public boolean hasActiveBooster() {
        // Uses wall-clock time; with multiplier 2 and end time 1000, at time 1500 this is false
        // and getBoosterMultiplier returns 1, although both stored values remain.
        return boosterMultiplier > 1 && System.currentTimeMillis() < boosterEndTime;
    }

    public int getBoosterMultiplier() {
        return hasActiveBooster() ? boosterMultiplier : 1;
    }

    private static void requireKeyId(String crateId) {
        if (crateId == null || crateId.isBlank()) {
            throw new IllegalArgumentException("Key ID cannot be blank");
        }
    }
}
