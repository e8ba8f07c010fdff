/*
 * Holds a lightning-strike configuration whose key must match "lightning-strike". Bonus damage
 * runs from 0 to 40 and cooldown from 0 to 60 seconds, both in 0.5 steps, which allows 81 and 121
 * values. They are exposed as bonus-damage, then cooldown-seconds.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Map;

public record Lightning(AbilityKey key, BigDecimal bonusDamage,
        BigDecimal cooldownSeconds) implements CompiledAbility {

    public Lightning {
        key = CompiledAbilityContracts.requireKey(key, "lightning-strike");
        bonusDamage = CompiledAbilityContracts.requireDecimal(
                bonusDamage, "0", "40", "0.5", "Lightning bonus damage");
        cooldownSeconds = CompiledAbilityContracts.requireDecimal(
                cooldownSeconds, "0", "60", "0.5", "Lightning cooldown");
    }

    @Override public Map<String, BigDecimal> canonicalParameters() {
        return CompiledAbilityParameters.ordered(
                "bonus-damage", bonusDamage,
                "cooldown-seconds", cooldownSeconds);
    }
}
