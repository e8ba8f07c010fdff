/*
 * Immutable outcome of a reload: a status plus an optional cause. The factories pair each status
 * with its failure shape. applied carries no cause, while rejected and restartRequired wrap a
 * cause that may be null.
 */
package com.quavaren.reload;

import java.util.Objects;
import java.util.Optional;

public record ReloadResult(ReloadStatus status, Optional<Throwable> failure) {
    public ReloadResult {
        Objects.requireNonNull(status, "status");
        // The Optional itself must be non-null; an absent cause is Optional.empty().
        failure = Objects.requireNonNull(failure, "failure");
    }
    public static ReloadResult rejected(Throwable cause){return new ReloadResult(ReloadStatus.REJECTED, Optional.ofNullable(cause));}
    public static ReloadResult applied(){return new ReloadResult(ReloadStatus.APPLIED, Optional.empty());}
    public static ReloadResult restartRequired(Throwable cause){return new ReloadResult(ReloadStatus.APPLIED_RESTART_REQUIRED, Optional.ofNullable(cause));}
}
