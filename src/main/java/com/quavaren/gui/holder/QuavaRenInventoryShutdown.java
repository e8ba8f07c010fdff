package com.quavaren.gui.holder;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Shutdown cleanup policy for QuavaRen-owned top inventories.
 */
public final class QuavaRenInventoryShutdown {

    private QuavaRenInventoryShutdown() {
    }

    /**
     * Any QuavaRenInventoryHolder counts, not only typed action holders. A null holder returns
     * false.
     */
    public static boolean isOwnedTopHolder(final Object holder) {
        return holder instanceof QuavaRenInventoryHolder;
    }

    /**
     * Closes every viewer whose current top inventory belongs to QuavaRen.
     *
     * <p>Per-viewer failures are reported to the failure sink instead of
     * aborting the whole shutdown pass.</p>
     *
     * @return the number of viewers that were closed
     */
    public static <T> int closeOwnedTopInventories(
        final Iterable<? extends T> viewers,
        final Function<? super T, ?> topHolder,
        final Consumer<? super T> closer,
        final Consumer<? super Throwable> failureSink
    ) {
        Objects.requireNonNull(viewers, "viewers");
        Objects.requireNonNull(topHolder, "topHolder");
        Objects.requireNonNull(closer, "closer");
        Objects.requireNonNull(failureSink, "failureSink");

        int closed = 0;
        for (final T viewer : viewers) {
            // topHolder and closer both run inside the try, so a failure on one viewer goes to the
            // sink and the loop moves on. Errors other than LinkageError still propagate.
            try {
                if (isOwnedTopHolder(topHolder.apply(viewer))) {
                    closer.accept(viewer);
                    // A viewer is counted only after closer returns without throwing.
                    closed++;
                }
            } catch (final RuntimeException | LinkageError failure) {
                failureSink.accept(failure);
            }
        }
        return closed;
    }
}
