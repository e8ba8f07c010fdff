/*
 * Runs an inventory-close cleanup on the server scheduler, or right away when scheduling is not
 * possible. A disabled plugin runs cleanup synchronously. If scheduling throws, cleanup also runs
 * synchronously and the failure is returned for the caller to log.
 */
package com.quavaren.listeners;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/** Schedules close cleanup after Bukkit exits inventory close dispatch. */
public final class AdminCloseSessionDispatcher {

    private AdminCloseSessionDispatcher() {
    }

    public static Optional<Throwable> dispatch(boolean pluginEnabled,
                                               Consumer<Runnable> scheduler,
                                               Runnable cleanup) {
        Objects.requireNonNull(scheduler, "scheduler");
        Objects.requireNonNull(cleanup, "cleanup");
        if (!pluginEnabled) {
            cleanup.run();
            return Optional.empty();
        }
        try {
            scheduler.accept(cleanup);
            return Optional.empty();
        } catch (RuntimeException | LinkageError schedulingFailure) {
            cleanup.run();
            return Optional.of(schedulingFailure);
        }
    }
}
