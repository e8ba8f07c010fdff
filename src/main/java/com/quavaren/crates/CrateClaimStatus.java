package com.quavaren.crates;

/** Possible outcomes of a crate claim. */
public enum CrateClaimStatus {
    SUCCESS,
    BUSY,
    INVALID_REWARD,
    DEBIT_REJECTED,
    /**
     * Both delivery failures mean the player was debited. The last one means the debit was not
     * restored.
     */
    DELIVERY_FAILED_REFUNDED,
    DELIVERY_FAILED_REFUND_FAILED
}
