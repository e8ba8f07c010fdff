package com.quavaren.data;

/** Outcome of one player-data mutation; only COMMITTED was durably saved. */
public enum PlayerDataMutationResult {
    COMMITTED,
    NO_CHANGE,
    INVALID_INPUT,
    INSUFFICIENT_FANGS,
    INSUFFICIENT_KEYS,
    OVERFLOW,
    STATE_CONFLICT,
    PERSISTENCE_FAILURE,
    DELIVERY_FAILURE,
    DELIVERY_FAILURE_REFUND_FAILED;

    public boolean committed() {
        return this == COMMITTED;
    }
}
