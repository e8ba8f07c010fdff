/*
 * Converts the Gravity decimals to double and subtracts the resulting reduction from the damage.
 */
package com.quavaren.customitems.runtime;

import com.quavaren.customitems.ability.Gravity;

import java.util.Objects;

/**
 * Reduces finite positive damage by the Gravity fraction, capped at its
 * maximum reduction.
 */
public final class GravityDamageReduction {

    private GravityDamageReduction() {}

    public static double apply(final double damage, final Gravity gravity) {
        Objects.requireNonNull(gravity, "gravity");
        if (!Double.isFinite(damage) || damage <= 0.0) return damage;
        final double fractionalReduction = damage
            * gravity.reductionFraction().doubleValue();
        // Damage 10 with fraction 0.25 and maximum 2 gives 2.5, which is capped to 2, returning 8.
        final double reduction = Math.min(
            fractionalReduction,
            gravity.maxReduction().doubleValue()
        );
        // A zero, negative or non-finite reduction leaves damage unchanged, and Math.max keeps the
        // result from going below zero.
        if (!Double.isFinite(reduction) || reduction <= 0.0) return damage;
        return Math.max(0.0, damage - reduction);
    }
}
