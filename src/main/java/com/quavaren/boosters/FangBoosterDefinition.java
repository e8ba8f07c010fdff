/*
 * Validated booster settings. The multiplier must be 2 to 1000 and the duration 1 to 31,536,000
 * seconds (365 days), all bounds inclusive.
 */
package com.quavaren.boosters;

public record FangBoosterDefinition(int multiplier, long durationSeconds) {
    public static final int MIN_MULTIPLIER = 2;
    public static final int MAX_MULTIPLIER = 1_000;
    public static final long MIN_DURATION_SECONDS = 1L;
    public static final long MAX_DURATION_SECONDS = 31_536_000L;

    /**
     * The constructor throws IllegalArgumentException outside these ranges, for example for
     * multiplier 1 or duration 0.
     */
    public FangBoosterDefinition {
        if (multiplier < MIN_MULTIPLIER || multiplier > MAX_MULTIPLIER) {
            throw new IllegalArgumentException("Fang booster multiplier must be between 2 and 1000");
        }
        if (durationSeconds < MIN_DURATION_SECONDS || durationSeconds > MAX_DURATION_SECONDS) {
            throw new IllegalArgumentException("Fang booster duration must be between 1 and 31536000 seconds");
        }
    }
}
