/*
 * Keeps at most one pending chat prompt per owner in a synchronized, size-capped map, each entry
 * pairing a token with a caller draft. begin must run on the server thread and replaces any
 * earlier prompt for the same owner; consume then matches the token, checks both deadlines and
 * validates the raw input before handing back the draft. The input deadline limits how long the
 * prompt answers chat, while the later draft deadline alone drives the purge in begin. Time comes
 * only from the injected clock.
 */
package com.quavaren.admin;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

/**
 * Bounded registry of pending admin prompts, at most one per owner.
 */
public final class AdminPromptService<D> {
    public static final Duration MAX_INPUT_TTL = Duration.ofSeconds(60L);
    public static final Duration MAX_DRAFT_TTL = Duration.ofMinutes(10L);

    private record Entry<D>(AdminPromptToken token, D draft) {
        private Entry {
            Objects.requireNonNull(token, "token");
        }
    }

    private final LongSupplier clock;
    private final BooleanSupplier serverThread;
    private final int maximumPrompts;
    private final int maximumInputLength;
    /**
     * Keyed by owner, so a second begin for the same owner overwrites the first token and later
     * consumes with the old token report STALE.
     */
    private final Map<UUID, Entry<D>> prompts = new HashMap<>();

    public AdminPromptService(
            LongSupplier clock,
            BooleanSupplier serverThread,
            int maximumPrompts,
            int maximumInputLength) {
        this.clock = Objects.requireNonNull(clock, "clock");
        this.serverThread = Objects.requireNonNull(serverThread, "serverThread");
        if (maximumPrompts < 1 || maximumInputLength < 1) {
            throw new IllegalArgumentException("Prompt bounds must be positive");
        }
        this.maximumPrompts = maximumPrompts;
        this.maximumInputLength = maximumInputLength;
    }

    public synchronized AdminPromptToken begin(
            UUID ownerId,
            String promptType,
            D draft,
            Duration inputTtl,
            Duration draftTtl) {
        Objects.requireNonNull(ownerId, "ownerId");
        requireServerThread();
        validateDuration(inputTtl, MAX_INPUT_TTL, "input");
        validateDuration(draftTtl, MAX_DRAFT_TTL, "draft");
        // The draft must outlive the input window, which also keeps the deadline ordering that
        // AdminPromptToken enforces.
        if (draftTtl.compareTo(inputTtl) < 0) {
            throw new IllegalArgumentException("Draft TTL cannot be shorter than input TTL");
        }
        long now = clock.getAsLong();
        // Purging first frees slots held by abandoned prompts before the capacity check.
        purgeExpired(now);
        // Replacing an owner's existing prompt needs no free slot: with a cap of 2 and two owners
        // registered, a third owner is refused but either existing owner can begin again.
        if (!prompts.containsKey(ownerId) && prompts.size() >= maximumPrompts) {
            throw new IllegalStateException("The bounded admin prompt registry is full");
        }
        AdminPromptToken token = new AdminPromptToken(
                ownerId,
                UUID.randomUUID(),
                promptType,
                deadline(now, inputTtl.toMillis()),
                deadline(now, draftTtl.toMillis()));
        prompts.put(ownerId, new Entry<>(token, draft));
        return token;
    }

    public synchronized Optional<AdminPromptToken> peek(UUID ownerId) {
        if (ownerId == null) {
            return Optional.empty();
        }
        Entry<D> entry = prompts.get(ownerId);
        if (entry == null) {
            return Optional.empty();
        }
        long now = clock.getAsLong();
        // Either deadline passing evicts the entry, so peek and hasPrompt can change the map.
        if (now > entry.token().inputExpiresAtMillis() || now > entry.token().draftExpiresAtMillis()) {
            prompts.remove(ownerId);
            return Optional.empty();
        }
        return Optional.of(entry.token());
    }

    public synchronized AdminPromptResult<D> consume(UUID ownerId, UUID token, String rawInput) {
        // Unlike begin, consume reports the wrong thread as a status instead of throwing.
        if (!safeServerThread()) {
            return AdminPromptResult.simple(AdminPromptStatus.OFF_THREAD);
        }
        Entry<D> current = ownerId == null ? null : prompts.get(ownerId);
        if (current == null) {
            return AdminPromptResult.simple(AdminPromptStatus.NO_PROMPT);
        }
        // A token mismatch leaves the current prompt in place, so an answer to an older prompt
        // cannot consume a newer one.
        if (token == null || !current.token().token().equals(token)) {
            return AdminPromptResult.simple(AdminPromptStatus.STALE);
        }
        long now = clock.getAsLong();
        if (now > current.token().inputExpiresAtMillis() || now > current.token().draftExpiresAtMillis()) {
            prompts.remove(ownerId);
            return AdminPromptResult.withDraft(AdminPromptStatus.EXPIRED, current.draft());
        }
        // Invalid, overlong or blank input keeps the prompt registered, so the owner can retry
        // until it expires.
        if (rawInput == null || containsControlCharacter(rawInput)) {
            return AdminPromptResult.withDraft(AdminPromptStatus.INVALID_INPUT, current.draft());
        }
        // Length is checked on the raw text before trimming, so surrounding spaces count toward
        // the limit.
        if (rawInput.length() > maximumInputLength) {
            return AdminPromptResult.withDraft(AdminPromptStatus.TOO_LONG, current.draft());
        }
        String normalized = rawInput.trim();
        if (normalized.isEmpty()) {
            return AdminPromptResult.withDraft(AdminPromptStatus.INVALID_INPUT, current.draft());
        }

        // An accepted or explicit cancellation result consumes the input prompt.
        prompts.remove(ownerId);
        // The cancel word is matched after trimming and ignoring case, so " Cancel " cancels
        // instead of being accepted.
        if (normalized.equalsIgnoreCase("cancel")) {
            return AdminPromptResult.withDraft(AdminPromptStatus.CANCELLED, current.draft());
        }
        return AdminPromptResult.accepted(current.draft(), normalized);
    }

    public synchronized boolean hasPrompt(UUID ownerId) {
        return peek(ownerId).isPresent();
    }

    public synchronized boolean cancel(UUID ownerId) {
        return ownerId != null && prompts.remove(ownerId) != null;
    }

    public synchronized void clear() {
        prompts.clear();
    }

    private boolean safeServerThread() {
        try {
            return serverThread.getAsBoolean();
        } catch (RuntimeException | LinkageError failure) {
            return false;
        }
    }

    private void requireServerThread() {
        if (!safeServerThread()) {
            throw new IllegalStateException("Admin prompts must begin on the server thread");
        }
    }

    private void validateDuration(Duration duration, Duration maximum, String name) {
        Objects.requireNonNull(duration, name + "Ttl");
        if (duration.isZero() || duration.isNegative() || duration.compareTo(maximum) > 0) {
            throw new IllegalArgumentException(name + " TTL is outside its bounded duration");
        }
    }

    private long deadline(long now, long durationMillis) {
        // Saturates instead of overflowing: now = Long.MAX_VALUE - 1000 with 60000 ms gives
        // Long.MAX_VALUE.
        return now > Long.MAX_VALUE - durationMillis ? Long.MAX_VALUE : now + durationMillis;
    }

    private boolean containsControlCharacter(String input) {
        // Every code point is checked, so tabs and newlines also count as control characters and
        // reject the input.
        return input.codePoints().anyMatch(Character::isISOControl);
    }

    private void purgeExpired(long now) {
        Iterator<Entry<D>> iterator = prompts.values().iterator();
        while (iterator.hasNext()) {
            // Only the draft deadline matters here, so a prompt whose input window has closed
            // keeps its slot until then unless peek or consume evicts it first.
            if (now > iterator.next().token().draftExpiresAtMillis()) {
                iterator.remove();
            }
        }
    }
}
