package com.quavaren.crates;

import java.util.Optional;

/** Outcome of a crate claim, with the failure cause when one is known. */
public record CrateClaimResult(CrateClaimStatus status, Optional<Throwable> cause) {
    /**
     * The cause is an Optional that is never null. Use of() when there is no cause.
     */
    public CrateClaimResult {
        if (status == null || cause == null) {
            throw new IllegalArgumentException("Claim status and cause container are required");
        }
    }

    static CrateClaimResult of(CrateClaimStatus status) {
        return new CrateClaimResult(status, Optional.empty());
    }

    static CrateClaimResult failed(CrateClaimStatus status, Throwable cause) {
        // A null cause becomes an empty Optional rather than an error.
        return new CrateClaimResult(status, Optional.ofNullable(cause));
    }
}
