/*
 * Holds per-player AFK state in two UUID-keyed maps, a non-negative countdown and an owned
 * resource of type T, which are set separately but dropped together by remove or clear.
 */
package com.quavaren.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Single-owner storage for AFK countdowns and visual resources.
 * Not thread-safe; callers must use it from a single thread.
 */
final class AfkSessionRegistry<T> {
    private final Map<UUID, Integer> countdowns = new HashMap<>();
    private final Map<UUID, T> resources = new HashMap<>();

    boolean hasCountdown(UUID playerId) {
        return countdowns.containsKey(Objects.requireNonNull(playerId, "playerId"));
    }

    int countdown(UUID playerId) {
        Integer countdown = countdowns.get(Objects.requireNonNull(playerId, "playerId"));
        // Unlike resource, a missing entry is an error here, so callers check hasCountdown first.
        if (countdown == null) throw new IllegalStateException("No AFK countdown for " + playerId);
        return countdown;
    }

    void setCountdown(UUID playerId, int countdown) {
        if (countdown < 0) throw new IllegalArgumentException("countdown cannot be negative");
        countdowns.put(Objects.requireNonNull(playerId, "playerId"), countdown);
    }

    T resource(UUID playerId) {
        return resources.get(Objects.requireNonNull(playerId, "playerId"));
    }

    void setResource(UUID playerId, T resource) {
        resources.put(Objects.requireNonNull(playerId, "playerId"),
                Objects.requireNonNull(resource, "resource"));
    }

    /**
     * Drops both entries at once and returns the resource, or null if none was stored, so the
     * caller can release it.
     */
    T remove(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        countdowns.remove(playerId);
        return resources.remove(playerId);
    }

    List<T> resources() {
        // Returns a snapshot, so callers can iterate it after clearing the registry.
        return List.copyOf(new ArrayList<>(resources.values()));
    }

    void clear() {
        countdowns.clear();
        resources.clear();
    }
}
