/*
 * Maps a prompt result's status to the next step. Accepted input is applied, and cancel or expiry
 * returns to context. Invalid or overlong input keeps the prompt, while stale, missing or
 * off-thread results are ignored.
 */
package com.quavaren.admin;

import java.util.Objects;

final class AdminPromptCompletionPolicy {
    enum Decision {
        APPLY,
        RETURN_TO_CONTEXT,
        KEEP_CURRENT_PROMPT,
        IGNORE_STALE_OR_UNSAFE
    }

    private AdminPromptCompletionPolicy() {
    }

    static Decision decide(AdminPromptResult<?> result) {
        Objects.requireNonNull(result, "result");
        return switch (result.status()) {
            case ACCEPTED -> Decision.APPLY;
            case CANCELLED, EXPIRED -> Decision.RETURN_TO_CONTEXT;
            case INVALID_INPUT, TOO_LONG -> Decision.KEEP_CURRENT_PROMPT;
            case STALE, NO_PROMPT, OFF_THREAD -> Decision.IGNORE_STALE_OR_UNSAFE;
        };
    }
}
