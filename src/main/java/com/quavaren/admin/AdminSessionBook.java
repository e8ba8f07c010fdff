/*
 * Holds at most one admin session per owner. issue replaces an owner's earlier session, and
 * authorize checks the presented token and the expiry. Every public method is synchronized on the
 * book, so the map changes only under that lock. Times are clock milliseconds; a session is still
 * valid at exactly its expiry and lapses once the clock passes it. Expired entries are removed
 * lazily by authorize and hasSession, and all of them are purged at the start of each issue.
 */
package com.quavaren.admin;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Bounded admin-mode authorization with a hard session ceiling. Each session is keyed by its owner
 * and checked against an opaque token; expiry, replacement, single-use consumption, and cancellation
 * all invalidate a session.
 */
public final class AdminSessionBook {
    /**
     * Longest ttl that issue accepts.
     */
    public static final Duration MAX_TTL = Duration.ofMinutes(10);

    private final LongSupplier clock;

    private final Supplier<UUID> tokens;

    /**
     * Limit on distinct owners. Replacing an owner's own session does not count against it.
     */
    private final int maximumSessions;

    private final Map<UUID, AdminSessionToken> sessions = new HashMap<>();

    public AdminSessionBook(final LongSupplier clock, final int maximumSessions) {
        this(clock, UUID::randomUUID, maximumSessions);
    }

    /**
     * Lets the token source be supplied instead of UUID::randomUUID.
     */
    AdminSessionBook(final LongSupplier clock, final Supplier<UUID> tokens, final int maximumSessions) {
        this.clock = Objects.requireNonNull(clock, "clock");
        this.tokens = Objects.requireNonNull(tokens, "tokens");
        if (maximumSessions < 1) throw new IllegalArgumentException("Maximum admin sessions must be positive");
        this.maximumSessions = maximumSessions;
    }

    /**
     * Purging first frees room held by expired sessions before the capacity check, which rejects
     * only owners who have no session yet. Expiry is capped at Long.MAX_VALUE instead of
     * overflowing. For example, now 1000 with a ten-minute ttl gives 601000.
     */
    public synchronized AdminSessionToken issue(final UUID ownerId, final Duration ttl,
                                                final boolean consumeOnce) {
        Objects.requireNonNull(ownerId, "ownerId"); validateTtl(ttl);
        final var now = clock.getAsLong(); purgeExpired(now);
        if (!sessions.containsKey(ownerId) && sessions.size() >= maximumSessions)
            throw new IllegalStateException("The bounded admin session registry is full");
        final var duration = ttl.toMillis();
        final var expiresAt = now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
        final var issued = new AdminSessionToken(ownerId, Objects.requireNonNull(tokens.get(), "token source"),
                expiresAt, consumeOnce);
        sessions.put(ownerId, issued); return issued;
    }

    /**
     * A token mismatch leaves the stored session in place. An expired session is removed. A
     * single-use session is removed on success, so a second call with the same token returns
     * NO_SESSION.
     */
    public synchronized AdminSessionStatus authorize(final UUID ownerId, final UUID token) {
        if (ownerId == null || token == null) return AdminSessionStatus.NO_SESSION;
        final var current = sessions.get(ownerId);
        if (current == null) return AdminSessionStatus.NO_SESSION;
        if (!current.token().equals(token)) return AdminSessionStatus.TOKEN_MISMATCH;
        if (clock.getAsLong() > current.expiresAtMillis()) { sessions.remove(ownerId);
            return AdminSessionStatus.EXPIRED; }
        if (current.consumeOnce()) sessions.remove(ownerId);
        return AdminSessionStatus.AUTHORIZED;
    }

    /**
     * Also drops the session when it has expired, so the map shrinks without waiting for issue.
     */
    public synchronized boolean hasSession(final UUID ownerId) {
        if (ownerId == null) return false;
        final var current = sessions.get(ownerId);
        if (current != null && clock.getAsLong() > current.expiresAtMillis()) { sessions.remove(ownerId);
            return false; }
        return current != null;
    }

    public synchronized boolean cancel(final UUID ownerId) {
        return ownerId != null && sessions.remove(ownerId) != null;
    }

    /**
     * Removes the session only when the token matches, so a stale token cannot cancel a newer
     * session for the same owner.
     */
    public synchronized boolean cancel(final UUID ownerId, final UUID token) {
        if (ownerId == null || token == null) return false;
        final var current = sessions.get(ownerId);
        if (current == null || !current.token().equals(token)) return false;
        sessions.remove(ownerId); return true;
    }

    public synchronized void clear() { sessions.clear(); }

    private void validateTtl(final Duration ttl) {
        Objects.requireNonNull(ttl, "ttl");
        if (ttl.isZero() || ttl.isNegative() || ttl.compareTo(MAX_TTL) > 0)
            throw new IllegalArgumentException("Admin session TTL must be from 1ms through 10 minutes");
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException while walking the map.
     */
    private void purgeExpired(final long now) {
        final var iterator = sessions.values().iterator();
        while (iterator.hasNext()) if (now > iterator.next().expiresAtMillis()) iterator.remove();
    }
}
