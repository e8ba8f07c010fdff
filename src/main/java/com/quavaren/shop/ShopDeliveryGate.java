/*
 * Runs item delivery only after a purchase has committed; the compensating variant turns a
 * delivery exception into cleanup plus a refund attempt. deliverIfCommitted is the plain gate and
 * lets delivery exceptions propagate. deliverOrCompensate instead returns a ShopCompensationResult
 * whose refunded flag is true only when the refund supplier itself returned COMMITTED. Delivery,
 * cleanup and refund exceptions of the caught kinds are folded into the returned failure instead
 * of being rethrown.
 */
package com.quavaren.shop;

import com.quavaren.data.PlayerDataMutationResult;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public final class ShopDeliveryGate {
    private ShopDeliveryGate() {}

    /**
     * Starts item delivery only when the durable purchase result is fully committed.
     *
     * @return {@code true} when delivery was started.
     */
    public static boolean deliverIfCommitted(PlayerDataMutationResult result, Runnable delivery) {
        Objects.requireNonNull(result, "result");
        Objects.requireNonNull(delivery, "delivery");
        if (result != PlayerDataMutationResult.COMMITTED) {
            return false;
        }
        delivery.run();
        return true;
    }

    /** Delivers after a committed charge and compensates the purchaser if delivery throws. */
    public static ShopCompensationResult deliverOrCompensate(
            PlayerDataMutationResult committedPurchase,
            Runnable delivery,
            Runnable cleanup,
            Supplier<PlayerDataMutationResult> refund) {
        Objects.requireNonNull(committedPurchase, "committedPurchase");
        Objects.requireNonNull(delivery, "delivery");
        Objects.requireNonNull(cleanup, "cleanup");
        Objects.requireNonNull(refund, "refund");
        // A purchase that did not commit skips delivery, cleanup and refund; its result is
        // returned unchanged with no failure.
        if (committedPurchase != PlayerDataMutationResult.COMMITTED) {
            return new ShopCompensationResult(false, false, committedPurchase, Optional.empty());
        }

        try {
            delivery.run();
            return new ShopCompensationResult(true, false, PlayerDataMutationResult.COMMITTED, Optional.empty());
        } catch (RuntimeException | LinkageError deliveryFailure) {
            // Cleanup runs before the refund, and a cleanup failure is attached to the delivery
            // exception as suppressed rather than replacing it.
            try {
                cleanup.run();
            } catch (RuntimeException | LinkageError cleanupFailure) {
                // The identity check avoids self-suppression, for which addSuppressed throws
                // IllegalArgumentException.
                if (cleanupFailure != deliveryFailure) {
                    deliveryFailure.addSuppressed(cleanupFailure);
                }
            }
            PlayerDataMutationResult refundResult;
            try {
                refundResult = Objects.requireNonNull(refund.get(), "refund result");
            } catch (RuntimeException | LinkageError refundFailure) {
                if (refundFailure != deliveryFailure) {
                    deliveryFailure.addSuppressed(refundFailure);
                }
                // A refund that throws or returns null (requireNonNull raises a caught
                // NullPointerException) is recorded as PERSISTENCE_FAILURE, so refunded ends up
                // false.
                refundResult = PlayerDataMutationResult.PERSISTENCE_FAILURE;
            }
            return new ShopCompensationResult(
                false,
                refundResult == PlayerDataMutationResult.COMMITTED,
                refundResult,
                Optional.of(deliveryFailure));
        }
    }
}
