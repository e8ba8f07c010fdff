/*
 * Runs a shapeshift purchase as charge first, deliver second, compensate on failure. It reads the
 * player's previous transform timestamp, then has DataManager charge the fang cost and set the
 * cooldown at the current clock time in one call. Delivery runs only after that call commits and
 * receives the same timestamp. If delivery throws, cleanup runs and then a refund restores both
 * the cost and the earlier timestamp; the returned result says whether that compensation
 * succeeded.
 */
package com.quavaren.managers;

import com.quavaren.data.DataManager;
import com.quavaren.data.PlayerDataMutationResult;

import java.util.Objects;
import java.util.UUID;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Sequences payment, authoritative cooldown, and delivery side effects for a shapeshift purchase. */
final class TransformationPurchaseCoordinator {

    private final DataManager dataManager;
    private final LongSupplier clock;
    private final Logger logger;

    TransformationPurchaseCoordinator(DataManager dataManager, LongSupplier clock, Logger logger) {
        this.dataManager = Objects.requireNonNull(dataManager, "dataManager");
        this.clock = Objects.requireNonNull(clock, "clock");
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /**
     * Commits cost and cooldown before running delivery. A failed delivery is cleaned up and the
     * charge and cooldown are refunded.
     */
    PlayerDataMutationResult purchase(UUID playerId, int fangCost, LongConsumer committedDelivery,
                                      Runnable failedDeliveryCleanup) {
        Objects.requireNonNull(committedDelivery, "committedDelivery");
        Objects.requireNonNull(failedDeliveryCleanup, "failedDeliveryCleanup");

        // Read before charging because the refund needs it to put the cooldown back; if this read
        // fails, nothing has been charged yet.
        final long previousTimestamp;
        try {
            previousTimestamp = dataManager.getLastTransformTimestamp(playerId);
        } catch (RuntimeException loadFailure) {
            logger.log(Level.SEVERE, "Could not read the pre-purchase transformation state for " + playerId, loadFailure);
            return PlayerDataMutationResult.PERSISTENCE_FAILURE;
        }

        final long timestamp = clock.getAsLong();
        PlayerDataMutationResult result = dataManager.purchaseTransformation(playerId, fangCost, timestamp);
        // Any uncommitted purchase result, such as insufficient funds or a persistence failure, is
        // returned as is, without delivery or cleanup.
        if (result != PlayerDataMutationResult.COMMITTED) return result;

        try {
            // Delivery gets the exact timestamp stored as the cooldown, so the two agree.
            committedDelivery.accept(timestamp);
            return PlayerDataMutationResult.COMMITTED;
        } catch (RuntimeException | LinkageError deliveryFailure) {
            // Cleanup runs before the refund. A cleanup error is attached as suppressed, so the
            // delivery error stays primary and the refund is still attempted.
            try {
                failedDeliveryCleanup.run();
            } catch (RuntimeException | LinkageError cleanupFailure) {
                if (cleanupFailure != deliveryFailure) deliveryFailure.addSuppressed(cleanupFailure);
            }

            // Passing both timestamps lets the data layer restore the earlier cooldown in place of
            // the one this purchase wrote.
            final PlayerDataMutationResult refund = dataManager.refundTransformation(
                playerId, fangCost, timestamp, previousTimestamp);
            if (refund == PlayerDataMutationResult.COMMITTED) {
                logger.log(Level.SEVERE, "Transformation delivery failed for " + playerId
                    + "; payment and cooldown were restored", deliveryFailure);
                return PlayerDataMutationResult.DELIVERY_FAILURE;
            }
            // Reached when the refund returns anything other than COMMITTED; the result code
            // reports that the player may still be charged or on cooldown.
            logger.log(Level.SEVERE, "CRITICAL: transformation delivery and compensation both failed for "
                + playerId + "; player may remain charged and/or on cooldown; compensation=" + refund, deliveryFailure);
            return PlayerDataMutationResult.DELIVERY_FAILURE_REFUND_FAILED;
        }
    }
}
