/*
 * One issued admin session: owner, random token, expiry in clock milliseconds and a single-use
 * flag. Owner and token must be non-null, and expiry must not be negative.
 */
package com.quavaren.admin;

import java.util.Objects;
import java.util.UUID;

public record AdminSessionToken(UUID ownerId, UUID token, long expiresAtMillis, boolean consumeOnce) {
    public AdminSessionToken {
        Objects.requireNonNull(ownerId, "ownerId"); Objects.requireNonNull(token, "token");
        if (expiresAtMillis < 0L) throw new IllegalArgumentException("Session expiry cannot be negative");
    }
}
