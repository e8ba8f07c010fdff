/*
 * Keeps at most one active shapeshift session per player in a HashMap guarded by the instance
 * lock. register refuses a second session for the same player. remove and drain hand sessions back
 * to the caller, which then cancels each end task. B is the caller's saved baseline state, stored
 * without being examined.
 */
package com.quavaren.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Tracks each player's active shapeshift and its completion task. */
final class TransformationSessionRegistry<B> {

    /**
     * One player's session: expiry time, baseline and a callback that cancels the scheduled end
     * task.
     */
    static final class Session<B> {
        private final UUID playerId;
        private final long expiresAtMillis;
        private final B baseline;
        private final Runnable cancelEndTask;
        private final AtomicBoolean cancelled = new AtomicBoolean();

        private Session(UUID playerId, long expiresAtMillis, B baseline, Runnable cancelEndTask) {
            this.playerId = playerId;
            this.expiresAtMillis = expiresAtMillis;
            this.baseline = baseline;
            this.cancelEndTask = cancelEndTask;
        }

        UUID playerId() { return playerId; }
        long expiresAtMillis() { return expiresAtMillis; }
        B baseline() { return baseline; }

        /**
         * The AtomicBoolean makes the callback run at most once, even if both the removal path and
         * the drain path reach the same session.
         */
        void cancelEndTask() {
            if (cancelled.compareAndSet(false, true)) cancelEndTask.run();
        }
    }

    private final Map<UUID, Session<B>> sessions = new HashMap<>();

    synchronized boolean isActive(UUID playerId) {
        return sessions.containsKey(Objects.requireNonNull(playerId, "playerId"));
    }

    synchronized void register(UUID playerId, long expiresAtMillis, B baseline, Runnable cancelEndTask) {
        Objects.requireNonNull(playerId, "playerId");
        // Zero is allowed; only negative expiry times are refused.
        if (expiresAtMillis < 0) {
            throw new IllegalArgumentException("expiresAtMillis cannot be negative");
        }

        Session<B> session = new Session<>(
            playerId,
            expiresAtMillis,
            Objects.requireNonNull(baseline, "baseline"),
            Objects.requireNonNull(cancelEndTask, "cancelEndTask")
        );
        // putIfAbsent leaves the existing session in place when it throws, so the earlier end task
        // stays registered.
        if (sessions.putIfAbsent(playerId, session) != null) {
            throw new IllegalStateException("A transformation is already active for " + playerId);
        }
    }

    synchronized Session<B> remove(UUID playerId) {
        return sessions.remove(Objects.requireNonNull(playerId, "playerId"));
    }

    /**
     * Takes an immutable snapshot and empties the map in one locked step, so no session is both
     * returned and left registered.
     */
    synchronized List<Session<B>> drain() {
        List<Session<B>> snapshot = List.copyOf(new ArrayList<>(sessions.values()));
        sessions.clear();
        return snapshot;
    }
}
