package com.quavaren.crates;

import com.quavaren.reload.ReloadResult;

import java.util.Objects;

/**
 * Applies a loaded configuration candidate together with a prepared crate registry reload.
 *
 * <p>Failures before publication leave the active registry untouched. Runtime
 * rollback is attempted only when the registry commit fails; if even that
 * rollback fails, the result requests a full restart instead of pretending the
 * old and new states are consistent.</p>
 */
public final class CrateConfigReloadCoordinator {
    /** Loads the configuration candidate for the reload. */
    @FunctionalInterface
    public interface CandidateLoader<C> {
        C load() throws Exception;
    }

    /**
     * Publishes a complete accepted configuration candidate.
     *
     * @return rollback action for the published configuration
     */
    @FunctionalInterface
    public interface ConfigPublisher<C> {
        Rollback publish(C candidate) throws Exception;
    }

    /** Restores the previously published configuration. */
    @FunctionalInterface
    public interface Rollback {
        void rollback() throws Exception;
    }

    /** Signals that publication changed part of the runtime state and could not be completed safely. */
    public static final class PartialPublicationException extends Exception {
        public PartialPublicationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final CrateRegistry registry;

    public CrateConfigReloadCoordinator(CrateRegistry registry) {
        this.registry = Objects.requireNonNull(registry, "registry");
    }

    /**
     * Order matters: the config candidate is loaded and the registry reload prepared before
     * anything is published, so a failure in either step leaves both the config and the registry
     * unchanged.
     */
    public <C> ReloadResult reload(CandidateLoader<C> configLoader, ConfigPublisher<C> configPublisher) {
        Objects.requireNonNull(configLoader, "configLoader");
        Objects.requireNonNull(configPublisher, "configPublisher");
        final C configCandidate;
        final CrateRegistry.PreparedReload crateCandidate;
        try {
            // A null candidate throws NullPointerException, which the catch below turns into a
            // rejected result.
            configCandidate = Objects.requireNonNull(configLoader.load(), "config loader returned null");
            crateCandidate = registry.prepareReload();
        } catch (Exception | LinkageError failure) {
            return ReloadResult.rejected(failure);
        }

        final Rollback rollback;
        try {
            rollback = Objects.requireNonNull(
                    configPublisher.publish(configCandidate),
                    "publisher returned null rollback");
        } catch (PartialPublicationException failure) {
            return ReloadResult.restartRequired(failure);
        } catch (Exception | LinkageError failure) {
            return ReloadResult.rejected(failure);
        }

        try {
            registry.publishReload(crateCandidate);
            return ReloadResult.applied();
        } catch (RuntimeException | LinkageError publishFailure) {
            try {
                rollback.rollback();
                return ReloadResult.rejected(publishFailure);
            } catch (Exception | LinkageError rollbackFailure) {
                // The rollback failure is attached as suppressed so that one throwable carries
                // both failures.
                publishFailure.addSuppressed(rollbackFailure);
                return ReloadResult.restartRequired(publishFailure);
            }
        }
    }
}
