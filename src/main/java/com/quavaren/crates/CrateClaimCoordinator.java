/*
 * Runs a crate claim in a fixed order: resolve the reward, debit the wallet, deliver the reward,
 * and refund the debit if delivery throws. A concurrent set shared by all calls on the instance
 * acts as a per-player lock. A second claim by the same player while one is running gets BUSY
 * instead of waiting. Exceptions from the collaborators become statuses that carry the cause; they
 * are not rethrown.
 */
package com.quavaren.crates;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Generic, economy-agnostic claim transaction. */
public final class CrateClaimCoordinator<R> {
    /**
     * A player is in this set only while one of their claims is running on this instance.
     */
    private final Set<UUID> activePlayers = ConcurrentHashMap.newKeySet();

    public CrateClaimResult claim(UUID playerId,
                                  String crateId,
                                  String rewardId,
                                  CrateRewardResolver<R> resolver,
                                  CrateClaimWallet wallet,
                                  CrateRewardDelivery<R> delivery) {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(crateId, "crateId");
        Objects.requireNonNull(rewardId, "rewardId");
        Objects.requireNonNull(resolver, "resolver");
        Objects.requireNonNull(wallet, "wallet");
        Objects.requireNonNull(delivery, "delivery");

        // The add is the lock and fails while the same player has a claim running. The return
        // comes before the try, so the finally does not remove the other claim's entry.
        if (!activePlayers.add(playerId)) {
            return CrateClaimResult.of(CrateClaimStatus.BUSY);
        }
        try {
            Optional<R> reward;
            try {
                // A resolver that throws or returns null counts as an invalid reward;
                // requireNonNull turns a null into an exception that the catch below handles.
                reward = Objects.requireNonNull(resolver.resolve(crateId, rewardId), "reward resolver returned null");
            } catch (Exception | LinkageError exception) {
                return CrateClaimResult.failed(CrateClaimStatus.INVALID_REWARD, exception);
            }
            if (reward.isEmpty()) {
                return CrateClaimResult.of(CrateClaimStatus.INVALID_REWARD);
            }

            boolean debited;
            try {
                debited = wallet.debit(playerId, crateId);
            } catch (RuntimeException | LinkageError exception) {
                return CrateClaimResult.failed(CrateClaimStatus.DEBIT_REJECTED, exception);
            }
            if (!debited) return CrateClaimResult.of(CrateClaimStatus.DEBIT_REJECTED);

            // Delivery runs only after a successful debit, so any delivery failure has to try to
            // undo that debit.
            try {
                delivery.deliver(reward.get());
                return CrateClaimResult.of(CrateClaimStatus.SUCCESS);
            } catch (Exception | LinkageError deliveryFailure) {
                // A refund that returns false or throws gives REFUND_FAILED. A thrown refund
                // exception is added as suppressed to the delivery failure, which remains the
                // reported cause.
                boolean refunded = false;
                try {
                    refunded = wallet.refund(playerId, crateId);
                } catch (RuntimeException | LinkageError refundFailure) {
                    deliveryFailure.addSuppressed(refundFailure);
                }
                return CrateClaimResult.failed(
                    refunded
                        ? CrateClaimStatus.DELIVERY_FAILED_REFUNDED
                        : CrateClaimStatus.DELIVERY_FAILED_REFUND_FAILED,
                    deliveryFailure);
            }
        } finally {
            // Frees the player for the next claim on every exit after a successful add, including
            // the early returns.
            activePlayers.remove(playerId);
        }
    }
}
