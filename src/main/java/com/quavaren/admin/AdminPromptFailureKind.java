package com.quavaren.admin;

/** Structural prompt-execution failures, independent from localized text and stack traces. */
enum AdminPromptFailureKind {
    /**
     * Chosen from the thrown failure's type by AdminPromptFailurePolicy.
     */
    INVALID_INPUT,
    PERSISTENCE_FAILURE,
    INTERNAL_FAILURE
}
