/*
 * Keeps three maps in step under the registry's monitor: committed award times per ordered pair,
 * and pending reservations indexed both by reservation and by pair. A caller must call beginAward
 * first, and a READY admission must then be followed by exactly one commit or cancel. Expired
 * awards are pruned lazily each time the clock is read for a query or admission.
 */
package com.quavaren.listeners;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.LongSupplier;

/**
 * Bounded, thread-safe anti-farm ledger for ordered killer/victim awards.
 *
 * <p>A successful award occupies a pending reservation until the caller commits
 * the accompanying Fangs mutation. A cancelled or failed mutation removes that
 * reservation, leaves the previous cooldown intact, and therefore permits an
 * immediate retry. Stale reservations are rejected instead of being silently applied.
 */
final class PvpKillCooldownRegistry {
    private final LongSupplier clock;
    private final int maximumEntries;
    /**
     * Commit time per pair in the clock's milliseconds, kept in insertion order.
     */
    private final LinkedHashMap<Pair, Long> lastAwards = new LinkedHashMap<>();
    /**
     * Identity-keyed, so only the exact reservation object that was issued matches; pendingPairs
     * is its reverse index and both change together.
     */
    private final IdentityHashMap<Reservation, Pair> pendingReservations = new IdentityHashMap<>();
    private final Map<Pair, Reservation> pendingPairs = new LinkedHashMap<>();

    PvpKillCooldownRegistry(LongSupplier clock, int maximumEntries) {
        this.clock = Objects.requireNonNull(clock, "clock");
        if (maximumEntries < 1) {
            throw new IllegalArgumentException("maximumEntries must be positive");
        }
        this.maximumEntries = maximumEntries;
    }

    synchronized boolean isCoolingDown(UUID killer, UUID victim, long durationMillis) {
        return remainingMillis(killer, victim, durationMillis) > 0L;
    }

    synchronized long remainingMillis(UUID killer, UUID victim, long durationMillis) {
        requireIds(killer, victim);
        final long now = clock.getAsLong();
        prune(now, durationMillis);
        final Long last = lastAwards.get(new Pair(killer, victim));
        if (last == null || durationMillis <= 0L) {
            return 0L;
        }
        // A clock that has gone backwards counts as zero elapsed, leaving the full duration; with
        // duration 60000, last 1000 and now 31000 the result is 30000.
        final long elapsed = now >= last ? now - last : 0L;
        return elapsed >= durationMillis ? 0L : durationMillis - elapsed;
    }

    synchronized Admission beginAward(UUID killer, UUID victim, long durationMillis) {
        requireIds(killer, victim);
        if (durationMillis < 0L) {
            throw new IllegalArgumentException("durationMillis cannot be negative");
        }

        final long now = clock.getAsLong();
        prune(now, durationMillis);
        final Pair pair = new Pair(killer, victim);
        final Long last = lastAwards.get(pair);
        if (last != null && durationMillis > 0L) {
            final long elapsed = now >= last ? now - last : 0L;
            final long remaining = elapsed >= durationMillis ? 0L : durationMillis - elapsed;
            if (remaining > 0L) {
                return new Admission(AdmissionStatus.COOLDOWN, remaining, null);
            }
        }
        // A zero duration disables cooldowns: the shared no-op reservation is returned, commit
        // ignores it, and the pair can be awarded again at once.
        if (durationMillis == 0L) {
            return new Admission(AdmissionStatus.READY, 0L, Reservation.noop());
        }
        // Checked after the cooldown test, so an active cooldown is reported as COOLDOWN before a
        // pending reservation is reported as IN_PROGRESS.
        if (pendingPairs.containsKey(pair)) {
            return new Admission(AdmissionStatus.IN_PROGRESS, 0L, null);
        }
        // Committed and pending entries share one bound; pruning has already dropped expired
        // awards, so only live cooldowns and in-flight awards count.
        if (lastAwards.size() + pendingReservations.size() >= maximumEntries) {
            return new Admission(AdmissionStatus.CAPACITY_EXHAUSTED, 0L, null);
        }

        final Reservation reservation = Reservation.tracked();
        pendingReservations.put(reservation, pair);
        pendingPairs.put(pair, reservation);
        return new Admission(AdmissionStatus.READY, 0L, reservation);
    }

    synchronized void commit(Reservation reservation) {
        Objects.requireNonNull(reservation, "reservation");
        if (!reservation.tracked) {
            return;
        }
        // A reservation issued before clear() or already committed is absent here, so a cooldown
        // is never recorded from it.
        final Pair pair = pendingReservations.remove(reservation);
        if (pair == null) {
            throw new IllegalStateException("PvP cooldown reservation is stale or already consumed");
        }
        // The two-argument remove deletes the pair only while it still maps to this reservation.
        pendingPairs.remove(pair, reservation);
        // The cooldown starts at commit time, not at beginAward.
        lastAwards.put(pair, clock.getAsLong());
    }

    synchronized void cancel(Reservation reservation) {
        // Null, no-op, stale and consumed reservations are all ignored, so callers may cancel
        // unconditionally from a finally block.
        if (reservation == null || !reservation.tracked) {
            return;
        }
        final Pair pair = pendingReservations.remove(reservation);
        if (pair != null) {
            pendingPairs.remove(pair, reservation);
        }
    }

    synchronized void clear() {
        lastAwards.clear();
        pendingReservations.clear();
        pendingPairs.clear();
    }

    synchronized void prune(long durationMillis) {
        prune(clock.getAsLong(), durationMillis);
    }

    synchronized int size() {
        return lastAwards.size();
    }

    private void prune(long now, long durationMillis) {
        // A non-positive duration means nothing can be cooling down, so every recorded award is
        // dropped.
        if (durationMillis <= 0L) {
            lastAwards.clear();
            return;
        }
        lastAwards.entrySet().removeIf(entry -> {
            final long last = entry.getValue();
            // Entries stamped later than now are kept.
            return now >= last && (now - last) >= durationMillis;
        });
    }

    private static void requireIds(UUID killer, UUID victim) {
        Objects.requireNonNull(killer, "killer");
        Objects.requireNonNull(victim, "victim");
    }

    private record Pair(UUID killerId, UUID victimId) {
    }

    enum AdmissionStatus {
        READY,
        COOLDOWN,
        IN_PROGRESS,
        CAPACITY_EXHAUSTED
    }

    record Admission(AdmissionStatus status, long remainingMillis, Reservation reservation) {
        Admission {
            Objects.requireNonNull(status, "status");
            if (remainingMillis < 0L) {
                throw new IllegalArgumentException("remainingMillis cannot be negative");
            }
            // READY must carry a reservation and every other status must carry null; the
            // inequality of the two booleans enforces both directions.
            if ((status == AdmissionStatus.READY) != (reservation != null)) {
                throw new IllegalArgumentException("Only a ready admission may carry a reservation");
            }
        }
    }

    static final class Reservation {
        /**
         * Shared untracked instance for zero-duration awards; commit and cancel return early on
         * it.
         */
        private static final Reservation NOOP = new Reservation(false);

        private final boolean tracked;

        private Reservation(boolean tracked) {
            this.tracked = tracked;
        }

        private static Reservation tracked() {
            return new Reservation(true);
        }

        private static Reservation noop() {
            return NOOP;
        }
    }
}
