/*
 * Immutable inventory holder for an admin menu that adds a session token, an expiry time in
 * milliseconds and a consume-once flag to the owner and slot-to-action map handed to its typed
 * parent. It only stores and exposes these values; no expiry or token check happens here, so code
 * handling clicks must read the accessors itself.
 */
package com.quavaren.admin;

import com.quavaren.gui.holder.TypedActionInventoryHolder;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Holder for an admin menu inventory, bound to a session token and an expiry.
 */
public final class AdminInventoryHolder extends TypedActionInventoryHolder<AdminInventoryAction> {
    private final UUID sessionToken;
    private final long expiresAtMillis;
    private final boolean consumeOnce;

    public AdminInventoryHolder(
            UUID ownerId,
            UUID sessionToken,
            long expiresAtMillis,
            boolean consumeOnce,
            Map<Integer, AdminInventoryAction> actions) {
        // The parent receives the owner, the action enum type and the map before the session
        // fields are validated, so its own checks run first.
        super(ownerId, AdminInventoryAction.class, actions);
        this.sessionToken = Objects.requireNonNull(sessionToken, "sessionToken");
        // Zero is accepted; only negative expiries are rejected.
        if (expiresAtMillis < 0L) {
            throw new IllegalArgumentException("Session expiry cannot be negative");
        }
        this.expiresAtMillis = expiresAtMillis;
        this.consumeOnce = consumeOnce;
    }

    public UUID sessionToken() {
        return sessionToken;
    }

    public long expiresAtMillis() {
        return expiresAtMillis;
    }

    public boolean consumeOnce() {
        return consumeOnce;
    }
}
