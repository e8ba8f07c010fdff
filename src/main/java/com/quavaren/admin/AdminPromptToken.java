/*
 * Identity and deadlines of one pending prompt, validated so the draft deadline never precedes the
 * input deadline.
 */
package com.quavaren.admin;

import java.util.Objects;
import java.util.UUID;

/** Prompt identity with an input deadline and a draft deadline. */
public record AdminPromptToken(
        UUID ownerId,
        UUID token,
        String promptType,
        long inputExpiresAtMillis,
        long draftExpiresAtMillis) {
    public AdminPromptToken {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(token, "token");
        if (promptType == null || promptType.isBlank()) {
            throw new IllegalArgumentException("Prompt type cannot be blank");
        }
        // Equal deadlines are allowed; begin produces them when both TTLs match, or when both
        // saturate at Long.MAX_VALUE.
        if (inputExpiresAtMillis < 0L || draftExpiresAtMillis < inputExpiresAtMillis) {
            throw new IllegalArgumentException("Prompt deadlines are invalid");
        }
    }
}
