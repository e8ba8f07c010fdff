package com.quavaren.data;

import java.util.Objects;
import java.util.UUID;

/** Describes one committed reward-booster activation and its exact prior runtime state. */
public record FangBoosterActivationReceipt(UUID playerId, FangBoosterState previous,
        FangBoosterState activated) {
    /**
     * All three parts are required, so compensation always has both states to compare and restore.
     */
    public FangBoosterActivationReceipt {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(previous, "previous");
        Objects.requireNonNull(activated, "activated");
    }
}
