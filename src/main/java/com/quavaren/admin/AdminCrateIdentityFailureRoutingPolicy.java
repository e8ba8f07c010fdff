/*
 * Decides where an admin goes after a failed crate-identity prompt. An invalid-input failure on
 * one of the three public-ID prompts reopens that same prompt, but only when the exact internal
 * target is still present. Every other failure returns to the surrounding context.
 */
package com.quavaren.admin;

import java.util.Objects;

final class AdminCrateIdentityFailureRoutingPolicy {
    enum Decision {
        RETRY_EXACT_PROMPT,
        RETURN_TO_CONTEXT
    }

    private AdminCrateIdentityFailureRoutingPolicy() {
    }

    static Decision decide(
        AdminPromptDraft draft,
        AdminPromptFailureKind failureKind,
        boolean exactInternalTargetPresent
    ) {
        Objects.requireNonNull(draft, "draft");
        Objects.requireNonNull(failureKind, "failureKind");
        if (failureKind != AdminPromptFailureKind.INVALID_INPUT) {
            return Decision.RETURN_TO_CONTEXT;
        }
        final var publicIdStage = draft.kind() == AdminPromptKind.CREATE_CRATE_PUBLIC_ID
            || draft.kind() == AdminPromptKind.DUPLICATE_CRATE_PUBLIC_ID
            || draft.kind() == AdminPromptKind.EDIT_CRATE_PUBLIC_ID;
        // For example, a CREATE_CRATE draft failing with INVALID_INPUT still returns to context,
        // because it is not a public-ID stage.
        return publicIdStage && exactInternalTargetPresent
            ? Decision.RETRY_EXACT_PROMPT
            : Decision.RETURN_TO_CONTEXT;
    }
}
