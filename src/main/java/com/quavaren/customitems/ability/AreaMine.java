/*
 * Holds an area-mine configuration whose key must match "area-mine", whose size is limited to 1–6
 * and whose maximum block count is limited to 1–64, both inclusive. canonicalParameters returns
 * these two values as decimals in the order size, then max-blocks.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Map;

public record AreaMine(AbilityKey key, int size, int maxBlocks) implements CompiledAbility {

    public AreaMine {
        key = CompiledAbilityContracts.requireKey(key, "area-mine");
        size = CompiledAbilityContracts.requireInteger(size, 1, 6, "Area mine size");
        maxBlocks = CompiledAbilityContracts.requireInteger(maxBlocks, 1, 64, "Area mine maximum blocks");
    }

    @Override public Map<String, BigDecimal> canonicalParameters() {
        return CompiledAbilityParameters.ordered(
                "size", BigDecimal.valueOf(size), "max-blocks", BigDecimal.valueOf(maxBlocks));
    }
}
