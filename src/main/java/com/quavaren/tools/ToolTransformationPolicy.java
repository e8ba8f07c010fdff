/*
 * Decides whether to deny a transformation when any of its input items belongs to QuavaRen. Inputs
 * are inspected in order and null inputs are skipped. The first decision whose status is not
 * NOT_QUAVAREN runs the denial once and ends the scan.
 */
package com.quavaren.tools;

import com.quavaren.libs.common.tool.ToolUseDecision;

import java.util.Objects;
import java.util.function.Function;

public final class ToolTransformationPolicy {
    private ToolTransformationPolicy() {
    }

    public static <T> boolean denyIfQuavaRenInput(Iterable<? extends T> inputs,
                                                  Function<? super T, ToolUseDecision> inspector,
                                                  Runnable denial) {
        Objects.requireNonNull(inputs, "inputs");
        Objects.requireNonNull(inspector, "inspector");
        Objects.requireNonNull(denial, "denial");
        for (T input : inputs) {
            if (input == null) {
                continue;
            }
            // A null decision throws here instead of being treated as allowed.
            ToolUseDecision decision = Objects.requireNonNull(inspector.apply(input),
                    "tool inspector returned null");
            if (decision.status() != ToolUseDecision.Status.NOT_QUAVAREN) {
                denial.run();
                return true;
            }
        }
        // Empty or all-null inputs return false without running the denial.
        return false;
    }
}
