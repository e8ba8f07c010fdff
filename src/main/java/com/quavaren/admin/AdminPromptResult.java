/*
 * Outcome of consuming a prompt, with the saved draft and the accepted input as optional parts.
 */
package com.quavaren.admin;

import java.util.Objects;
import java.util.Optional;

public record AdminPromptResult<D>(
        AdminPromptStatus status,
        Optional<D> draft,
        Optional<String> input) {
    public AdminPromptResult {
        Objects.requireNonNull(status, "status");
        draft = Objects.requireNonNull(draft, "draft");
        input = Objects.requireNonNull(input, "input");
    }

    static <D> AdminPromptResult<D> simple(AdminPromptStatus status) {
        return new AdminPromptResult<>(status, Optional.empty(), Optional.empty());
    }

    static <D> AdminPromptResult<D> withDraft(AdminPromptStatus status, D draft) {
        // ofNullable lets a prompt begun with a null draft still report an empty draft.
        return new AdminPromptResult<>(status, Optional.ofNullable(draft), Optional.empty());
    }

    static <D> AdminPromptResult<D> accepted(D draft, String input) {
        // Input is wrapped with Optional.of, so it must be non-null, while the draft may be null.
        return new AdminPromptResult<>(AdminPromptStatus.ACCEPTED, Optional.ofNullable(draft), Optional.of(input));
    }
}
