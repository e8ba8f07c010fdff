/*
 * Wraps the outcome of opening a binding session; the status may not be null.
 */
package com.quavaren.crates;

import java.util.Objects;

public record NpcBindingStartResult(NpcBindingStartStatus status) {
    public NpcBindingStartResult {
        Objects.requireNonNull(status, "status");
    }
}
