/*
 * Pairs a mutation status with an optional activation receipt. The compact constructor enforces
 * that the receipt is present exactly when the status is COMMITTED, and the two factories build
 * each side.
 */
package com.quavaren.data;

import java.util.Objects;
import java.util.Optional;

public record FangBoosterActivationResult(PlayerDataMutationResult status,
        Optional<FangBoosterActivationReceipt> receipt) {
    public FangBoosterActivationResult {
        Objects.requireNonNull(status, "status");
        receipt = Objects.requireNonNull(receipt, "receipt");
        // For example, COMMITTED with an empty receipt, or INVALID_INPUT with a receipt, both
        // throw.
        if ((status == PlayerDataMutationResult.COMMITTED) != receipt.isPresent()) {
            throw new IllegalArgumentException("Only a committed activation may carry a receipt");
        }
    }

    public static FangBoosterActivationResult committed(FangBoosterActivationReceipt receipt) {
        return new FangBoosterActivationResult(PlayerDataMutationResult.COMMITTED,
            Optional.of(receipt));
    }

    /**
     * Rejects COMMITTED with its own clearer message before the constructor's check would reject
     * it.
     */
    public static FangBoosterActivationResult failed(PlayerDataMutationResult status) {
        if (status == PlayerDataMutationResult.COMMITTED) {
            throw new IllegalArgumentException("Use committed for a committed result");
        }
        return new FangBoosterActivationResult(status, Optional.empty());
    }
}
