/*
 * Applies a value through a staging callback and then a commit callback, checking by equals
 * readback after each step. It reports success only when both readbacks match. Any
 * RuntimeException or LinkageError along the way becomes false.
 */
package com.quavaren.shop;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class SpawnerTypeCommitter {
    private SpawnerTypeCommitter() {}

    /**
     * Applies a staged change and only runs the commit after readback proves it.
     */
    public static <T> boolean applyAndVerify(
            T expected,
            Consumer<T> stage,
            Supplier<T> stagedValue,
            Runnable commit,
            Supplier<T> committedValue) {
        Objects.requireNonNull(expected, "expected");
        Objects.requireNonNull(stage, "stage");
        Objects.requireNonNull(stagedValue, "stagedValue");
        Objects.requireNonNull(commit, "commit");
        Objects.requireNonNull(committedValue, "committedValue");
        try {
            stage.accept(expected);
            // A staged mismatch returns before commit runs, so nothing is committed unless staging
            // took effect.
            if (!expected.equals(stagedValue.get())) return false;
            commit.run();
            return expected.equals(committedValue.get());
        } catch (RuntimeException | LinkageError unsupported) {
            return false;
        }
    }

    /**
     * Verifies the committed value without treating an unavailable runtime API
     * as a successfully restored/applied state.
     */
    public static <T> boolean matches(T expected, Supplier<T> currentValue) {
        Objects.requireNonNull(expected, "expected");
        Objects.requireNonNull(currentValue, "currentValue");
        try {
            return expected.equals(currentValue.get());
        } catch (RuntimeException | LinkageError unsupported) {
            return false;
        }
    }
}
