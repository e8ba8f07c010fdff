/*
 * Outcome of a consume attempt: the consume status plus the underlying data mutation result, both
 * required non-null.
 */
package com.quavaren.boosters;

import com.quavaren.data.PlayerDataMutationResult;

import java.util.Objects;

public record FangBoosterConsumeResult(FangBoosterConsumeStatus status, PlayerDataMutationResult dataResult) {
    public FangBoosterConsumeResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(dataResult, "dataResult");
    }
}
