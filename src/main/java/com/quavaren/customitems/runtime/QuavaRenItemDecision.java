/*
 * Holds the immutable outcome of classifying one stack into one of four statuses, built only
 * through the package-level static factories. The constructor checks every status against the
 * authority and expiry it carries: AUTHORIZED needs exactly one authority and an expiry, and only
 * INVALID_QUAVAREN may also keep a legacy identity. The three outcomes that carry no data are
 * shared singletons. The three boolean methods turn the status into use, deletion and
 * transformation rules for callers.
 */
package com.quavaren.customitems.runtime;

import com.quavaren.customitems.definition.CompiledCustomItemVersion;
import com.quavaren.libs.common.tool.ResolvedToolIdentity;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;

/** Immutable classification returned for one observed stack. */
public final class QuavaRenItemDecision {
    /**
     * Shared instances for the outcomes that carry no per-stack data; reuse works because every
     * field is final and these hold no authority or expiry.
     */
    private static final QuavaRenItemDecision NOT_QUAVAREN =
            new QuavaRenItemDecision(Status.NOT_QUAVAREN, null, null, OptionalLong.empty());
    private static final QuavaRenItemDecision INVALID_QUAVAREN =
            new QuavaRenItemDecision(Status.INVALID_QUAVAREN, null, null, OptionalLong.empty());
    private static final QuavaRenItemDecision INDETERMINATE =
            new QuavaRenItemDecision(Status.INDETERMINATE, null, null, OptionalLong.empty());

    private final Status status;
    private final ResolvedToolIdentity legacyIdentity;
    private final CompiledCustomItemVersion customItemVersion;
    /**
     * Present for every AUTHORIZED decision, never present for NOT_QUAVAREN, and either present or
     * empty for INVALID_QUAVAREN built by invalidLegacy.
     */
    private final OptionalLong expiresAtMillis;

    private QuavaRenItemDecision(
            final Status status,
            final ResolvedToolIdentity legacyIdentity,
            final CompiledCustomItemVersion customItemVersion,
            final OptionalLong expiresAtMillis
    ) {
        this.status = Objects.requireNonNull(status, "status");
        this.legacyIdentity = legacyIdentity;
        this.customItemVersion = customItemVersion;
        this.expiresAtMillis = Objects.requireNonNull(expiresAtMillis, "expiresAtMillis");
        // Counts the authorities that are set, so a decision holding both a legacy identity and a
        // custom version counts 2 and fails the AUTHORIZED check below.
        final int authorityCount = (legacyIdentity == null ? 0 : 1) + (customItemVersion == null ? 0 : 1);
        if (status == Status.AUTHORIZED) {
            if (authorityCount != 1 || expiresAtMillis.isEmpty()) {
                throw new IllegalArgumentException("Authorized decisions require exactly one authority and an expiry");
            }
        } else {
            // Since && binds tighter than ||, this rejects any custom version on a non-authorized
            // decision, and rejects a legacy identity unless the status is INVALID_QUAVAREN, which
            // is how invalidLegacy can record the identity it rejected.
            if (customItemVersion != null || legacyIdentity != null && status != Status.INVALID_QUAVAREN) {
                throw new IllegalArgumentException("Only authorized decisions may carry trusted item authority");
            }
        }
        // For example, NOT_QUAVAREN with OptionalLong.of(1000) throws here, while INVALID_QUAVAREN
        // with the same expiry is accepted.
        if (status == Status.NOT_QUAVAREN && expiresAtMillis.isPresent()) {
            throw new IllegalArgumentException("Ordinary items cannot carry QuavaRen expiry metadata");
        }
    }

    static QuavaRenItemDecision notQuavaRen() {
        return NOT_QUAVAREN;
    }

    static QuavaRenItemDecision authorizedLegacy(
            final ResolvedToolIdentity identity,
            final long expiresAtMillis
    ) {
        return new QuavaRenItemDecision(
                Status.AUTHORIZED,
                Objects.requireNonNull(identity, "identity"),
                null,
                OptionalLong.of(expiresAtMillis)
        );
    }

    static QuavaRenItemDecision authorizedCustom(
            final CompiledCustomItemVersion customItemVersion,
            final long expiresAtMillis
    ) {
        return new QuavaRenItemDecision(
                Status.AUTHORIZED,
                null,
                Objects.requireNonNull(customItemVersion, "customItemVersion"),
                OptionalLong.of(expiresAtMillis)
        );
    }

    static QuavaRenItemDecision invalidQuavaRen() {
        return INVALID_QUAVAREN;
    }

    /**
     * Null arguments fail here before the constructor runs; an empty expiry is allowed for this
     * status.
     */
    static QuavaRenItemDecision invalidLegacy(
            final ResolvedToolIdentity identity,
            final OptionalLong expiresAtMillis
    ) {
        return new QuavaRenItemDecision(
                Status.INVALID_QUAVAREN,
                Objects.requireNonNull(identity, "identity"),
                null,
                Objects.requireNonNull(expiresAtMillis, "expiresAtMillis")
        );
    }

    static QuavaRenItemDecision indeterminate() {
        return INDETERMINATE;
    }

    public Status status() {
        return status;
    }

    /**
     * Non-empty only for an authorized legacy decision or an invalid one built by invalidLegacy.
     */
    public Optional<ResolvedToolIdentity> legacyIdentity() {
        return Optional.ofNullable(legacyIdentity);
    }

    public Optional<CompiledCustomItemVersion> customItemVersion() {
        return Optional.ofNullable(customItemVersion);
    }

    public OptionalLong expiresAtMillis() {
        return expiresAtMillis;
    }

    /** True when use of the stack must be blocked. */
    public boolean blocksUse() {
        // AUTHORIZED and NOT_QUAVAREN both allow use; blocksTransformation is the method that
        // tells them apart.
        return status == Status.INVALID_QUAVAREN || status == Status.INDETERMINATE;
    }

    /** True only for stacks classified as invalid QuavaRen. */
    public boolean deletableInvalid() {
        return status == Status.INVALID_QUAVAREN;
    }

    /** True when transformation must be denied; indeterminate stacks also block. */
    public boolean blocksTransformation() {
        // Only NOT_QUAVAREN passes, so even an AUTHORIZED stack returns true here.
        return status != Status.NOT_QUAVAREN;
    }

    public enum Status {
        NOT_QUAVAREN,
        AUTHORIZED,
        INVALID_QUAVAREN,
        INDETERMINATE
    }
}
