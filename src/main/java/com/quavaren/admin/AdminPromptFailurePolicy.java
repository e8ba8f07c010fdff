/*
 * Maps a prompt-execution failure to one of three structural kinds by exception type.
 */
package com.quavaren.admin;

import com.quavaren.crates.CrateValidationException;

import java.io.IOException;
import java.util.Objects;

final class AdminPromptFailurePolicy {
    private AdminPromptFailurePolicy() {
    }

    static AdminPromptFailureKind classify(Throwable failure) {
        Objects.requireNonNull(failure, "failure");
        // Checks run in order, so any IllegalArgumentException subclass, such as
        // NumberFormatException, is invalid input; anything unmatched, including
        // NullPointerException, is internal.
        if (failure instanceof IllegalArgumentException || failure instanceof CrateValidationException) {
            return AdminPromptFailureKind.INVALID_INPUT;
        }
        if (failure instanceof IOException) {
            return AdminPromptFailureKind.PERSISTENCE_FAILURE;
        }
        return AdminPromptFailureKind.INTERNAL_FAILURE;
    }
}
