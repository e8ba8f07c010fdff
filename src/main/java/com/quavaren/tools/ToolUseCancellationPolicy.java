/*
 * Returns true only for a use that is not yet cancelled and whose decision reports an invalid
 * QuavaRen item, so an earlier cancellation is never repeated.
 */
package com.quavaren.tools;

import com.quavaren.libs.common.tool.ToolUseDecision;

import java.util.Objects;

public final class ToolUseCancellationPolicy {
    private ToolUseCancellationPolicy() {
    }

    public static boolean shouldCancel(boolean alreadyCancelled, ToolUseDecision decision) {
        Objects.requireNonNull(decision, "decision");
        return !alreadyCancelled && decision.invalidQuavaRen();
    }
}
