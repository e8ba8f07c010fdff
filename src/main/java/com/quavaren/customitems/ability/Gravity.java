/*
 * Holds a gravity configuration whose key must match "gravity". The reduction fraction runs from 0
 * to 0.8 in steps of 0.05, which allows 17 values. The maximum reduction runs from 0 to 40 in
 * steps of 0.5, which allows 81 values. Both are exposed in that order.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Map;

public record Gravity(AbilityKey key, BigDecimal reductionFraction,
        BigDecimal maxReduction) implements CompiledAbility {

    public Gravity {
        key = CompiledAbilityContracts.requireKey(key, "gravity");
        reductionFraction = CompiledAbilityContracts.requireDecimal(
                reductionFraction, "0", "0.8", "0.05", "Gravity reduction fraction");
        maxReduction = CompiledAbilityContracts.requireDecimal(
                maxReduction, "0", "40", "0.5", "Gravity maximum reduction");
    }

    @Override public Map<String, BigDecimal> canonicalParameters() {
        return CompiledAbilityParameters.ordered(
                "reduction-fraction", reductionFraction,
                "max-reduction", maxReduction);
    }
}
