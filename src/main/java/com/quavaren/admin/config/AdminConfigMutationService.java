/*
 * Runs each admin config change through one locked sequence: snapshot the current files, write the
 * change durably, ask the live reloader to apply it, and restore the snapshot when the reload
 * rejects it. The three public save methods differ only in which store write they wrap as a
 * DurableMutation, and all of them go through apply. Holding the store's monitor for the whole
 * sequence keeps a concurrent mutation from slipping its own snapshot, write or restore between
 * these steps. Result reports which stage ended the attempt, plus the failure behind it.
 */
package com.quavaren.admin.config;

import com.quavaren.reload.ReloadResult;
import com.quavaren.reload.ReloadStatus;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Orders admin config mutations as: prior snapshot, durable file save, captured live reload, and
 * restore-on-apply-failure. Mutations are serialized on the file store.
 */
public final class AdminConfigMutationService {

    /**
     * SAVE_FAILED means the snapshot or the write threw before any reload ran. APPLY_REJECTED
     * means the reload refused the change and the prior files were restored. RESTART_REQUIRED
     * covers three cases: the reloader threw, the reload asked for a restart, or the restore
     * failed.
     */
    public enum Status { APPLIED, SAVE_FAILED, APPLY_REJECTED, RESTART_REQUIRED }

    /** Outcome of one mutation and the failure behind it, if any. */
    public record Result(Status status, Optional<Throwable> failure) {
        public Result {
            Objects.requireNonNull(status, "status");
            // A missing failure must be passed as Optional.empty(), never null.
            failure = Objects.requireNonNull(failure, "failure");
        }
    }

    @FunctionalInterface
    public interface LiveReloader { ReloadResult reload(); }

    @FunctionalInterface
    private interface DurableMutation { void save() throws IOException; }

    private final AdminConfigFileStore store;
    private final LiveReloader liveReloader;

    public AdminConfigMutationService(AdminConfigFileStore store, LiveReloader liveReloader) {
        this.store = Objects.requireNonNull(store, "store");
        this.liveReloader = Objects.requireNonNull(liveReloader, "liveReloader");
    }

    public Result save(AdminConfigSetting setting, Object candidateValue) {
        return apply(() -> store.save(setting, candidateValue));
    }

    public Result saveEnchantments(AdminToolEnchantGroup group, List<String> enchantments) {
        return apply(() -> store.saveEnchantments(group, enchantments));
    }

    public Result saveAfkZone(AfkZonePlacement placement) {
        return apply(() -> store.saveAfkZone(placement));
    }

    private Result apply(DurableMutation durableMutation) {
        synchronized (store) {
            AdminConfigFileStore.FileSnapshot previous;
            try {
                // The snapshot is taken before the write so that a rejected reload can put back
                // the prior files; if the snapshot itself throws, nothing has been written yet.
                previous = store.snapshot();
                durableMutation.save();
            } catch (IOException | RuntimeException | LinkageError failure) {
                return new Result(Status.SAVE_FAILED, Optional.of(failure));
            }

            ReloadResult reloadResult;
            try {
                reloadResult = Objects.requireNonNull(liveReloader.reload(), "live reloader returned null");
            } catch (RuntimeException | LinkageError failure) {
                return new Result(Status.RESTART_REQUIRED, Optional.of(failure));
            }
            if (reloadResult.status() == ReloadStatus.APPLIED) {
                return new Result(Status.APPLIED, Optional.empty());
            }
            if (reloadResult.status() == ReloadStatus.APPLIED_RESTART_REQUIRED) {
                return new Result(Status.RESTART_REQUIRED, reloadResult.failure());
            }
            // Any reload status other than the two handled above counts as a rejection; a
            // rejection without its own cause gets a synthetic exception, so APPLY_REJECTED always
            // carries a failure.
            Throwable applyFailure = reloadResult.failure()
                    .orElseGet(() -> new IllegalStateException("Coordinated live reload rejected the durable candidate"));
            try {
                store.restore(previous);
                return new Result(Status.APPLY_REJECTED, Optional.of(applyFailure));
            } catch (IOException | RuntimeException | LinkageError restoreFailure) {
                // The restore failure is attached to the rejection cause so the caller sees both,
                // and the result is escalated to RESTART_REQUIRED.
                applyFailure.addSuppressed(restoreFailure);
                return new Result(Status.RESTART_REQUIRED, Optional.of(applyFailure));
            }
        }
    }
}
