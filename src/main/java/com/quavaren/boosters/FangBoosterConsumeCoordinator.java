/*
 * Consumes a booster in a fixed order. First the activation is committed through the gateway, and
 * only then is one item removed. If the removal fails, the activation is reversed through its
 * receipt. Runtime and linkage errors from the gateway or the removal callback become status
 * results instead of propagating. A committed activation must carry a receipt, because orElseThrow
 * throws when it is absent.
 */
package com.quavaren.boosters;

import com.quavaren.data.FangBoosterActivationReceipt;
import com.quavaren.data.FangBoosterActivationResult;
import com.quavaren.data.PlayerDataMutationResult;

import java.util.Objects;
import java.util.UUID;

public final class FangBoosterConsumeCoordinator {
    private final FangBoosterActivationGateway gateway;

    public FangBoosterConsumeCoordinator(FangBoosterActivationGateway gateway) {
        this.gateway = Objects.requireNonNull(gateway, "gateway");
    }

    public FangBoosterConsumeResult consume(
            UUID playerId, FangBoosterDefinition definition, FangBoosterItemRemoval removal) {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(definition, "definition");
        Objects.requireNonNull(removal, "removal");
        FangBoosterActivationResult activation;
        try {
            // A null activation fails requireNonNull with a NullPointerException. That is caught
            // below and reported as PERSISTENCE_FAILURE.
            activation = Objects.requireNonNull(gateway.activate(playerId, definition), "activation result");
        } catch (RuntimeException | LinkageError failure) {
            return new FangBoosterConsumeResult(
                    FangBoosterConsumeStatus.ACTIVATION_FAILED, PlayerDataMutationResult.PERSISTENCE_FAILURE);
        }
        // Any status other than COMMITTED is passed through as dataResult, and the item is never
        // touched.
        if (activation.status() != PlayerDataMutationResult.COMMITTED) {
            return new FangBoosterConsumeResult(
                    FangBoosterConsumeStatus.ACTIVATION_FAILED, activation.status());
        }
        boolean removed;
        try {
            // A removal that throws is treated like one that returns false, so both lead to
            // compensation.
            removed = removal.removeOne();
        } catch (RuntimeException | LinkageError failure) {
            removed = false;
        }
        if (removed) {
            return new FangBoosterConsumeResult(
                    FangBoosterConsumeStatus.CONSUMED, PlayerDataMutationResult.COMMITTED);
        }
        // From here on the activation is committed but the item is still there, so the activation
        // must be reversed.
        FangBoosterActivationReceipt receipt = activation.receipt().orElseThrow();
        PlayerDataMutationResult compensation;
        try {
            compensation = Objects.requireNonNull(gateway.compensate(receipt), "compensation result");
        } catch (RuntimeException | LinkageError failure) {
            return new FangBoosterConsumeResult(
                    FangBoosterConsumeStatus.COMPENSATION_FAILED,
                    PlayerDataMutationResult.PERSISTENCE_FAILURE);
        }
        // A committed reversal reports REMOVAL_FAILED_COMPENSATED. Any other reversal status is
        // returned as COMPENSATION_FAILED with that status.
        if (compensation == PlayerDataMutationResult.COMMITTED) {
            return new FangBoosterConsumeResult(
                    FangBoosterConsumeStatus.REMOVAL_FAILED_COMPENSATED, compensation);
        }
        return new FangBoosterConsumeResult(FangBoosterConsumeStatus.COMPENSATION_FAILED, compensation);
    }
}
