/*
 * Runs startup and shutdown of an optional integration so that its failures come back as values
 * instead of exceptions. When the dependency is off, start returns SKIPPED without calling the
 * factory. Otherwise it builds and registers the instance and reports REGISTERED, or FAILED with
 * the cause. stop runs the unregistrar on an instance and returns any failure it threw.
 */
package com.quavaren.integrations;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Startup and shutdown policy for optional integrations.
 *
 * <p>The integration is only constructed through the {@link Supplier} after
 * the dependency has been reported as enabled.</p>
 */
public final class OptionalPluginRegistration {

    public enum StartStatus {
        SKIPPED,
        REGISTERED,
        FAILED
    }

    public record StartResult<T>(
        StartStatus status,
        Optional<T> registered,
        Optional<Throwable> failure
    ) {

        public StartResult {
            Objects.requireNonNull(status, "status");
            registered = Objects.requireNonNull(registered, "registered");
            failure = Objects.requireNonNull(failure, "failure");
            // Ties REGISTERED to having an instance in both directions. failure is not checked
            // against status, though start fills it only for FAILED.
            if ((status == StartStatus.REGISTERED) != registered.isPresent()) {
                throw new IllegalArgumentException("Only REGISTERED may carry an integration instance");
            }
        }
    }

    private OptionalPluginRegistration() {
    }

    /**
     * Starts one integration without allowing construction or registration
     * failure to propagate into core plugin startup.
     */
    public static <T> StartResult<T> start(
        final boolean dependencyEnabled,
        final Supplier<T> factory,
        final Predicate<T> registrar
    ) {
        Objects.requireNonNull(factory, "factory");
        Objects.requireNonNull(registrar, "registrar");
        if (!dependencyEnabled) {
            return new StartResult<>(StartStatus.SKIPPED, Optional.empty(), Optional.empty());
        }

        try {
            // A null from the factory throws NullPointerException, which the catch below turns
            // into FAILED, so the registrar never receives null.
            final T candidate = Objects.requireNonNull(factory.get(), "integration factory returned null");
            // A false result counts as a failure. Since nothing was thrown, it gets its own
            // IllegalStateException as the cause.
            if (!registrar.test(candidate)) {
                return new StartResult<>(
                    StartStatus.FAILED,
                    Optional.empty(),
                    Optional.of(new IllegalStateException("optional integration refused registration"))
                );
            }
            return new StartResult<>(StartStatus.REGISTERED, Optional.of(candidate), Optional.empty());
        } catch (final RuntimeException | LinkageError failure) {
            return new StartResult<>(StartStatus.FAILED, Optional.empty(), Optional.of(failure));
        }
    }

    /**
     * Unregisters a previously successful integration and isolates shutdown
     * failures.
     */
    public static <T> Optional<Throwable> stop(
        final T registered,
        final Consumer<T> unregistrar
    ) {
        Objects.requireNonNull(registered, "registered");
        Objects.requireNonNull(unregistrar, "unregistrar");
        // For example, an unregistrar that throws IllegalStateException yields Optional.of that
        // exception, and a normal return yields empty.
        try {
            unregistrar.accept(registered);
            return Optional.empty();
        } catch (final RuntimeException | LinkageError failure) {
            return Optional.of(failure);
        }
    }
}
