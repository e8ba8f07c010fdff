/*
 * Issues a prompt through the prompt service, then runs the caller's delivery. If delivery throws,
 * the owner's prompt is cancelled and the same exception is rethrown, so no issued prompt stays
 * pending after a failed delivery.
 */
package com.quavaren.admin;

import java.time.Duration;
import java.util.Objects;
import java.util.UUID;

/** Delivers an issued prompt, cancelling it if the caller cannot deliver it. */
final class AdminPromptStarter<D> {
    private final AdminPromptService<D> prompts;

    AdminPromptStarter(AdminPromptService<D> prompts) {
        this.prompts = Objects.requireNonNull(prompts, "prompts");
    }

    AdminPromptToken begin(
        UUID ownerId,
        String promptType,
        D draft,
        Duration inputTtl,
        Duration draftTtl,
        Runnable delivery
    ) {
        // Delivery is checked before begin, so a null callback never leaves an issued prompt
        // behind.
        Objects.requireNonNull(delivery, "delivery");
        final var issued = prompts.begin(
            ownerId,
            promptType,
            draft,
            inputTtl,
            draftTtl
        );
        try {
            delivery.run();
            return issued;
        } catch (RuntimeException | Error failure) {
            prompts.cancel(ownerId);
            throw failure;
        }
    }
}
