package com.quavaren.data;

/** Immutable snapshot of a runtime Fang booster. */
public record FangBoosterState(int multiplier, long endTimeMillis) {
    public FangBoosterState {
        // Requires a multiplier of at least 1 and a nonnegative end time. DataManager builds these
        // from stored data, so a bad stored booster throws.
        if (multiplier < 1 || endTimeMillis < 0L) {
            throw new IllegalArgumentException("Invalid persisted Fang booster state");
        }
    }
}
