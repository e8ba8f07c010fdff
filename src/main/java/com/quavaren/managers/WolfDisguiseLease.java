/*
 * Holds the effect that was active before a wolf disguise, which may be absent, together with the
 * disguise length converted from seconds to ticks at 20 per second.
 */
package com.quavaren.managers;

import java.util.Optional;

/** Immutable record of the previous effect and the disguise duration in ticks. */
final class WolfDisguiseLease<T> {

    private static final int TICKS_PER_SECOND = 20;

    private final T previousEffect;
    private final int durationTicks;

    private WolfDisguiseLease(T previousEffect, int durationTicks) {
        this.previousEffect = previousEffect;
        this.durationTicks = durationTicks;
    }

    static <T> WolfDisguiseLease<T> create(T previousEffect, int durationSeconds) {
        // The bound, Integer.MAX_VALUE / 20 = 107,374,182 seconds, keeps multiplyExact from
        // overflowing; for example, 30 seconds becomes 600 ticks.
        if (durationSeconds <= 0 || durationSeconds > Integer.MAX_VALUE / TICKS_PER_SECOND) {
            throw new IllegalArgumentException("disguise duration is outside the safe tick range");
        }
        return new WolfDisguiseLease<>(previousEffect, Math.multiplyExact(durationSeconds, TICKS_PER_SECOND));
    }

    /**
     * A null previous effect comes back as empty.
     */
    Optional<T> previousEffect() {
        return Optional.ofNullable(previousEffect);
    }

    int durationTicks() {
        return durationTicks;
    }
}
