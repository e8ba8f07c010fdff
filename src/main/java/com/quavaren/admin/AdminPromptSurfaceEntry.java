/*
 * Cancels the owner's prompt through the prompt service and only then runs the surface opener; if
 * cancel throws, the surface is not opened.
 */
package com.quavaren.admin;

import java.util.Objects;
import java.util.UUID;

/** Cancels the owner's pending prompt before opening a surface. */
final class AdminPromptSurfaceEntry<D> {
    private final AdminPromptService<D> prompts;

    AdminPromptSurfaceEntry(AdminPromptService<D> prompts) {
        this.prompts = Objects.requireNonNull(prompts, "prompts");
    }

    void enter(UUID ownerId, Runnable openSurface) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(openSurface, "openSurface");
        prompts.cancel(ownerId);
        openSurface.run();
    }
}
