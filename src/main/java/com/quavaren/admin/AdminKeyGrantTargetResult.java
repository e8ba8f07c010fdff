/*
 * One target's grant outcome, carrying the data mutation result only when a credit was actually
 * attempted.
 */
package com.quavaren.admin;

import com.quavaren.data.PlayerDataMutationResult;

import java.util.Objects;
import java.util.Optional;

public record AdminKeyGrantTargetResult(
        AdminKeyGrantTargetStatus status,
        Optional<PlayerDataMutationResult> mutationResult) {
    public AdminKeyGrantTargetResult {
        Objects.requireNonNull(status, "status");
        mutationResult = Objects.requireNonNull(mutationResult, "mutationResult");
    }

    /**
     * Offline targets never reach the credit call, so no mutation result exists.
     */
    static AdminKeyGrantTargetResult offline() {
        return new AdminKeyGrantTargetResult(AdminKeyGrantTargetStatus.OFFLINE, Optional.empty());
    }

    /**
     * committed() alone decides GRANTED versus CREDIT_FAILED, and the raw result is kept either
     * way.
     */
    static AdminKeyGrantTargetResult credited(PlayerDataMutationResult result) {
        return new AdminKeyGrantTargetResult(
                result.committed() ? AdminKeyGrantTargetStatus.GRANTED : AdminKeyGrantTargetStatus.CREDIT_FAILED,
                Optional.of(result));
    }
}
