/*
 * Runs a durable commit and then a live publish, in that order, so the live process never sees a
 * flag that was not saved. If the commit throws, the publisher does not run and the IOException
 * reaches the caller.
 */
package com.quavaren.admin.config;

import java.io.IOException;
import java.util.Objects;

/** Commits a config flag durably before publishing it to the live process. */
public final class DurableConfigFlagPublisher {

    private DurableConfigFlagPublisher() {}

    public static void persistThenPublish(DurableCommit durableCommit, Runnable livePublisher)
            throws IOException {
        Objects.requireNonNull(durableCommit, "durableCommit");
        Objects.requireNonNull(livePublisher, "livePublisher");
        durableCommit.commit();
        livePublisher.run();
    }

    @FunctionalInterface
    public interface DurableCommit { void commit() throws IOException; }
}
