/*
 * Holds a sweep configuration whose key must match "sweep". It bounds radius, damage and cooldown
 * as decimals on 0.5 grids and the target count as an integer from 1 to 32. canonicalParameters
 * returns all four in declaration order, converting the integer count to a decimal.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Map;

public record Sweep(AbilityKey key, BigDecimal radius, BigDecimal damage,
        BigDecimal cooldownSeconds, int maxTargets) implements CompiledAbility {

    public Sweep {
        key = CompiledAbilityContracts.requireKey(key, "sweep");
        // The radius grid starts at 0.5, so a zero radius is rejected and valid values are 0.5,
        // 1.0, up to 8, which allows 16 values.
        radius = CompiledAbilityContracts.requireDecimal(radius, "0.5", "8", "0.5", "Sweep radius");
        damage = CompiledAbilityContracts.requireDecimal(damage, "0", "40", "0.5", "Sweep damage");
        cooldownSeconds = CompiledAbilityContracts.requireDecimal(
                cooldownSeconds, "0", "60", "0.5", "Sweep cooldown");
        maxTargets = CompiledAbilityContracts.requireInteger(
                maxTargets, 1, 32, "Sweep maximum targets");
    }

    @Override public Map<String, BigDecimal> canonicalParameters() {
        return CompiledAbilityParameters.ordered(
                "radius", radius, "damage", damage,
                "cooldown-seconds", cooldownSeconds,
                "max-targets", BigDecimal.valueOf(maxTargets));
    }
}
