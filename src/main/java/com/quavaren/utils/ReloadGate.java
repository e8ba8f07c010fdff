/*
 * Runs a reload, then runs exactly one of two callbacks depending on whether it applied, and
 * returns that result.
 */
package com.quavaren.utils;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class ReloadGate {
    private ReloadGate() {
    }

    public static boolean run(BooleanSupplier reload, Runnable success, Runnable failure) {
        Objects.requireNonNull(reload, "reload");
        Objects.requireNonNull(success, "success");
        Objects.requireNonNull(failure, "failure");
        boolean applied;
        // Only RuntimeException is caught here, so an Error propagates and neither callback runs.
        try {
            applied = reload.getAsBoolean();
        } catch (RuntimeException exception) {
            // A reload that throws counts as a failed reload.
            applied = false;
        }
        // Exceptions thrown by success or failure are not caught and reach the caller.
        if (applied) {
            success.run();
        } else {
            failure.run();
        }
        return applied;
    }
}
