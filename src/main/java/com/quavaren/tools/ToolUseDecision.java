/*
 * Records the outcome of ToolUseAuthority.inspect as a status plus an optional identity and
 * expiry, and the constructor enforces which combinations each status allows. The factories build
 * the three shapes. These are an empty not-a-tool result, an authorized result carrying both
 * values, and an invalid result carrying whatever was known.
 */
package com.quavaren.tools;

import com.quavaren.libs.common.tool.ResolvedToolIdentity;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;

public record ToolUseDecision(ToolUseDecision.Status status, Optional<ResolvedToolIdentity> identity,
                              OptionalLong expiresAtMillis) {
    /**
     * NOT_QUAVAREN means no identity tag was found, while INVALID_QUAVAREN means tags were found
     * but failed a check.
     */
    public enum Status { NOT_QUAVAREN, AUTHORIZED, INVALID_QUAVAREN }

    public ToolUseDecision {
        Objects.requireNonNull(status, "status");
        identity = Objects.requireNonNull(identity, "identity");
        expiresAtMillis = Objects.requireNonNull(expiresAtMillis, "expiresAtMillis");
        // Only the invalid status is unconstrained. It may carry identity alone, as when the
        // expiry tag is missing, or identity and expiry together, as when the tool has expired.
        if (status == Status.NOT_QUAVAREN && (identity.isPresent() || expiresAtMillis.isPresent())) {
            throw new IllegalArgumentException("Non-QuavaRen decisions cannot carry tool metadata");
        }
        if (status == Status.AUTHORIZED && (identity.isEmpty() || expiresAtMillis.isEmpty())) {
            throw new IllegalArgumentException("Authorized tools require identity and expiry metadata");
        }
    }

    public static ToolUseDecision notQuavaRen() {
        return new ToolUseDecision(Status.NOT_QUAVAREN, Optional.empty(), OptionalLong.empty());
    }

    public static ToolUseDecision authorized(ResolvedToolIdentity identity, long expiresAtMillis) {
        // A null identity throws in Optional.of before the record checks run.
        return new ToolUseDecision(Status.AUTHORIZED, Optional.of(identity),
                OptionalLong.of(expiresAtMillis));
    }

    public static ToolUseDecision invalid(Optional<ResolvedToolIdentity> identity,
                                          OptionalLong expiresAtMillis) {
        return new ToolUseDecision(Status.INVALID_QUAVAREN, identity, expiresAtMillis);
    }

    /**
     * Lets callers tell a broken or expired tool apart from an ordinary item.
     */
    public boolean invalidQuavaRen() {
        return status == Status.INVALID_QUAVAREN;
    }
}
