/*
 * Keeps at most one pending reward draft per owner, each guarded by a generated token and an
 * expiry, and lets a caller read, edit, cancel or commit a draft only when the owner and token
 * match. Every synchronized method except clear first prunes expired ACTIVE entries at the clock's
 * current instant, so an expired draft acts as if it were absent. Commit marks the entry
 * COMMITTING while the caller's persistence runs under the same lock, then removes it on success
 * or puts back the ACTIVE entry on failure. Pruning and clear never remove COMMITTING entries, and
 * such entries make update, cancel, cancelOwner, supersede and a second commit refuse. Update
 * issues a new token, so the old one stops working.
 */
package com.quavaren.admin.reward;

import com.quavaren.rewards.ItemRewardDefinition;

import java.io.IOException;
import java.time.Clock;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

public final class AdminRewardDraftBook {
    /**
     * Upper bound checked by requireValidTtl; exactly ten minutes passes, ten minutes plus one
     * nanosecond fails.
     */
    private static final Duration MAX_TTL = Duration.ofMinutes(10);
    /**
     * Bounds how many collisions freshToken tolerates before giving up with IllegalStateException.
     */
    private static final int MAX_TOKEN_ATTEMPTS = 128;

    private final Clock clock;
    private final int maxEntries;
    private final Supplier<UUID> tokens;
    /**
     * Keying by owner is what limits each owner to one draft; the token lives in the Entry. A
     * plain HashMap is used, so every access goes through a synchronized method.
     */
    private final Map<UUID, Entry> entriesByOwner = new HashMap<>();

    public enum CommitResult {
        UNAUTHENTICATED,
        IN_FLIGHT,
        SUCCESS
    }

    @FunctionalInterface
    public interface Persistence {
        void persist(AdminRewardDraft draft) throws IOException;
    }

    public AdminRewardDraftBook(Clock clock, int maxEntries) {
        this(clock, maxEntries, UUID::randomUUID);
    }

    /**
     * Package-private so a deterministic token source can be injected; maxEntries below 1 is
     * rejected.
     */
    AdminRewardDraftBook(Clock clock, int maxEntries, Supplier<UUID> tokens) {
        this.clock = Objects.requireNonNull(clock, "clock");
        if (maxEntries < 1) {
            throw new IllegalArgumentException("maxEntries must be positive");
        }
        this.maxEntries = maxEntries;
        this.tokens = Objects.requireNonNull(tokens, "tokens");
    }

    /**
     * Throws on a duplicate owner or a full book, unlike admitOrSupersede, which reports these as
     * statuses.
     */
    public synchronized UUID open(UUID ownerId, AdminRewardDraft draft, Duration ttl) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(draft, "draft");
        requireValidTtl(ttl);
        Instant now = clock.instant();
        Instant expiresAt;
        // The expiry is computed before pruning, so a ttl that overflows Instant (for example from
        // a clock near Instant.MAX) fails without changing any state.
        try {
            expiresAt = now.plus(ttl);
        } catch (DateTimeException | ArithmeticException unrepresentableExpiry) {
            throw new IllegalArgumentException("ttl produces an unrepresentable expiry",
                    unrepresentableExpiry);
        }
        // Pruning comes before both checks so expired drafts free their slot: with maxEntries 2,
        // one expired and one live entry, a third owner is still admitted.
        pruneExpired(now);
        if (entriesByOwner.containsKey(ownerId)) {
            throw new IllegalStateException("Owner already has an active reward draft");
        }
        if (entriesByOwner.size() >= maxEntries) {
            throw new IllegalStateException("Reward draft capacity is exhausted");
        }
        UUID token = freshToken();
        entriesByOwner.put(ownerId, new Entry(token, draft, expiresAt));
        return token;
    }

    /**
     * Replaces the owner's ACTIVE draft outright, which invalidates the old token. Capacity only
     * matters for a new owner: with maxEntries 1 and owner A holding a draft, A is ADMITTED again
     * while B gets CAPACITY_EXHAUSTED.
     */
    synchronized Admission admitOrSupersede(
            UUID ownerId,
            AdminRewardDraft draft,
            Duration ttl
    ) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(draft, "draft");
        requireValidTtl(ttl);
        Instant now = clock.instant();
        Instant expiresAt;
        try {
            expiresAt = now.plus(ttl);
        } catch (DateTimeException | ArithmeticException unrepresentableExpiry) {
            throw new IllegalArgumentException("ttl produces an unrepresentable expiry",
                    unrepresentableExpiry);
        }
        pruneExpired(now);
        Entry current = entriesByOwner.get(ownerId);
        if (current != null && current.state() == EntryState.COMMITTING) {
            return new Admission(AdmissionStatus.BUSY, Optional.empty());
        }
        if (current == null && entriesByOwner.size() >= maxEntries) {
            return new Admission(AdmissionStatus.CAPACITY_EXHAUSTED, Optional.empty());
        }

        // freshToken runs while the old entry is still in the map, so the new token never equals
        // the superseded one.
        UUID token = freshToken();
        entriesByOwner.put(ownerId, new Entry(token, draft, expiresAt));
        return new Admission(AdmissionStatus.ADMITTED, Optional.of(token));
    }

    /**
     * Also returns the draft while it is COMMITTING; use access to tell that case apart.
     */
    public synchronized Optional<AdminRewardDraft> find(UUID ownerId, UUID token) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(token, "token");
        pruneExpired(clock.instant());
        Entry entry = authenticated(ownerId, token);
        return entry == null ? Optional.empty() : Optional.of(entry.draft());
    }

    synchronized Access access(UUID ownerId, UUID token) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(token, "token");
        pruneExpired(clock.instant());
        Entry entry = authenticated(ownerId, token);
        if (entry == null) {
            return new Access(AccessStatus.UNAUTHENTICATED, Optional.empty());
        }
        AccessStatus status = entry.state() == EntryState.COMMITTING
                ? AccessStatus.IN_FLIGHT
                : AccessStatus.ACTIVE;
        return new Access(status, Optional.of(entry.draft()));
    }

    /**
     * Returns empty both for a token mismatch and for an in-flight commit. The new entry keeps the
     * original expiresAt, so editing never extends a draft's life.
     */
    public synchronized Optional<UUID> update(
            UUID ownerId,
            UUID token,
            ItemRewardDefinition replacement
    ) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(token, "token");
        Objects.requireNonNull(replacement, "replacement");
        pruneExpired(clock.instant());
        Entry current = authenticated(ownerId, token);
        if (current == null || current.state() == EntryState.COMMITTING) {
            return Optional.empty();
        }
        // Drawn before the put, while the current entry is still present, so the rotated token
        // always differs from the one just used.
        UUID rotatedToken = freshToken();
        entriesByOwner.put(ownerId, new Entry(
                rotatedToken,
                current.draft().withDefinition(replacement),
                current.expiresAt()));
        return Optional.of(rotatedToken);
    }

    /**
     * Both UNAUTHENTICATED and IN_FLIGHT map to false.
     */
    public synchronized boolean cancel(UUID ownerId, UUID token) {
        return cancelExact(ownerId, token).status() == CancellationStatus.CANCELLED;
    }

    synchronized Cancellation cancelExact(UUID ownerId, UUID token) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(token, "token");
        pruneExpired(clock.instant());
        Entry current = authenticated(ownerId, token);
        if (current == null) {
            return new Cancellation(CancellationStatus.UNAUTHENTICATED, Optional.empty());
        }
        if (current.state() == EntryState.COMMITTING) {
            return new Cancellation(CancellationStatus.IN_FLIGHT, Optional.of(current.draft()));
        }
        // The two-argument remove deletes only if the owner still maps to this exact entry.
        entriesByOwner.remove(ownerId, current);
        return new Cancellation(CancellationStatus.CANCELLED, Optional.of(current.draft()));
    }

    /**
     * Persistence runs while this lock is held, so every other caller of the book waits for the
     * whole write.
     */
    public synchronized CommitResult commit(
            UUID ownerId,
            UUID token,
            Persistence persistence
    ) throws IOException {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(token, "token");
        Objects.requireNonNull(persistence, "persistence");
        pruneExpired(clock.instant());
        Entry current = authenticated(ownerId, token);
        if (current == null) {
            return CommitResult.UNAUTHENTICATED;
        }
        if (current.state() == EntryState.COMMITTING) {
            return CommitResult.IN_FLIGHT;
        }
        // Marked before calling out so calls back into the book on the same thread, which the
        // reentrant lock allows, see the draft as in flight, and pruning skips it even if it
        // expires during the write.
        Entry committing = current.withState(EntryState.COMMITTING);
        entriesByOwner.put(ownerId, committing);
        try {
            persistence.persist(current.draft());
        } catch (IOException | RuntimeException | Error failure) {
            // Puts back the original ACTIVE entry with its old token so the caller can retry; if
            // its expiry has passed meanwhile, the next prune drops it.
            entriesByOwner.put(ownerId, current);
            throw failure;
        }
        // Succeeds only if the map still holds the COMMITTING entry placed above; otherwise the
        // write has happened but the entry was replaced, which is reported as
        // IllegalStateException.
        if (!entriesByOwner.remove(ownerId, committing)) {
            throw new IllegalStateException(
                    "Committing reward draft authority was replaced");
        }
        return CommitResult.SUCCESS;
    }

    /**
     * Needs no token; returns false when the owner has no draft or its commit is in flight.
     */
    public synchronized boolean cancelOwner(UUID ownerId) {
        Objects.requireNonNull(ownerId, "ownerId");
        pruneExpired(clock.instant());
        Entry current = entriesByOwner.get(ownerId);
        if (current == null || current.state() == EntryState.COMMITTING) {
            return false;
        }
        return entriesByOwner.remove(ownerId, current);
    }

    /**
     * Leaves COMMITTING entries so a running commit can still complete its conditional removal.
     */
    public synchronized void clear() {
        entriesByOwner.values().removeIf(entry -> entry.state() == EntryState.ACTIVE);
    }

    /**
     * Returns null when the owner has no entry or the token differs.
     */
    private Entry authenticated(UUID ownerId, UUID token) {
        Entry entry = entriesByOwner.get(ownerId);
        return entry != null && entry.token().equals(token) ? entry : null;
    }

    /**
     * Each attempt scans every entry, so the cost grows with the number of open drafts.
     */
    private UUID freshToken() {
        for (int attempt = 0; attempt < MAX_TOKEN_ATTEMPTS; attempt++) {
            UUID token = Objects.requireNonNull(tokens.get(), "token source returned null");
            if (!containsToken(token)) {
                return token;
            }
        }
        throw new IllegalStateException("Unable to allocate a fresh reward draft token");
    }

    private boolean containsToken(UUID token) {
        return entriesByOwner.values().stream()
                .anyMatch(entry -> entry.token().equals(token));
    }

    /**
     * Expiry is inclusive: a draft opened at 12:00 with a five-minute ttl is removed by any call
     * at 12:05 or later.
     */
    private void pruneExpired(Instant now) {
        entriesByOwner.values().removeIf(entry -> entry.state() == EntryState.ACTIVE
                && !now.isBefore(entry.expiresAt()));
    }

    static void requireValidTtl(Duration ttl) {
        Objects.requireNonNull(ttl, "ttl");
        if (ttl.isZero() || ttl.isNegative() || ttl.compareTo(MAX_TTL) > 0) {
            throw new IllegalArgumentException("ttl must be positive and at most ten minutes");
        }
    }

    /**
     * Only ACTIVE entries can expire, be cleared, edited or cancelled.
     */
    private enum EntryState {
        ACTIVE,
        COMMITTING
    }

    enum AdmissionStatus {
        ADMITTED,
        BUSY,
        CAPACITY_EXHAUSTED
    }

    enum AccessStatus {
        ACTIVE,
        UNAUTHENTICATED,
        IN_FLIGHT
    }

    enum CancellationStatus {
        CANCELLED,
        UNAUTHENTICATED,
        IN_FLIGHT
    }

    /**
     * A token is present exactly when the status is ADMITTED.
     */
    record Admission(AdmissionStatus status, Optional<UUID> token) {
        Admission {
            Objects.requireNonNull(status, "status");
            token = Objects.requireNonNull(token, "token");
            if ((status == AdmissionStatus.ADMITTED) != token.isPresent()) {
                throw new IllegalArgumentException(
                        "Only an admitted reward draft can carry a token");
            }
        }
    }

    /**
     * A draft is present for ACTIVE and IN_FLIGHT and absent for UNAUTHENTICATED.
     */
    record Access(AccessStatus status, Optional<AdminRewardDraft> draft) {
        Access {
            Objects.requireNonNull(status, "status");
            draft = Objects.requireNonNull(draft, "draft");
            if ((status != AccessStatus.UNAUTHENTICATED) != draft.isPresent()) {
                throw new IllegalArgumentException(
                        "Only authenticated reward draft access can carry a draft");
            }
        }
    }

    record Cancellation(CancellationStatus status, Optional<AdminRewardDraft> draft) {
        Cancellation {
            Objects.requireNonNull(status, "status");
            draft = Objects.requireNonNull(draft, "draft");
            if ((status != CancellationStatus.UNAUTHENTICATED) != draft.isPresent()) {
                throw new IllegalArgumentException(
                        "Only authenticated reward draft cancellation can carry a draft");
            }
        }
    }

    /**
     * Immutable; every state change puts a new instance into the map, which is what lets the
     * two-argument remove detect replacement.
     */
    private record Entry(
            UUID token,
            AdminRewardDraft draft,
            Instant expiresAt,
            EntryState state) {
        private Entry(UUID token, AdminRewardDraft draft, Instant expiresAt) {
            this(token, draft, expiresAt, EntryState.ACTIVE);
        }

        private Entry withState(EntryState replacement) {
            return new Entry(token, draft, expiresAt, replacement);
        }
    }
}
