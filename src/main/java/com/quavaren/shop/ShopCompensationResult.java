/*
 * Outcome of a delivery attempt after a charge: whether items were delivered, whether the charge
 * was refunded, the persistence result and any delivery failure.
 */
package com.quavaren.shop;

import com.quavaren.data.PlayerDataMutationResult;

import java.util.Objects;
import java.util.Optional;

public record ShopCompensationResult(
    boolean delivered,
    boolean refunded,
    PlayerDataMutationResult mutationResult,
    Optional<Throwable> failure
) {
    public ShopCompensationResult {
        mutationResult = Objects.requireNonNull(mutationResult, "mutationResult");
        failure = Objects.requireNonNull(failure, "failure");
        // A delivered result carries neither a refund nor a failure, and a refund only exists
        // alongside a failure.
        if (delivered && (refunded || failure.isPresent())) {
            throw new IllegalArgumentException("A delivered purchase cannot also be failed/refunded");
        }
        if (refunded && failure.isEmpty()) {
            throw new IllegalArgumentException("A refund requires a delivery failure");
        }
    }
}
