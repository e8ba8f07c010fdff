/*
 * Holds a tree-feller configuration whose key must match "tree-feller" and whose maximum block
 * count is an integer from 1 to 512, exposed as the single entry max-blocks.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Map;

public record TreeFeller(AbilityKey key, int maxBlocks) implements CompiledAbility {

    public TreeFeller {
        key = CompiledAbilityContracts.requireKey(key, "tree-feller");
        maxBlocks = CompiledAbilityContracts.requireInteger(
                maxBlocks, 1, 512, "Tree feller maximum blocks");
    }

    @Override public Map<String, BigDecimal> canonicalParameters() {
        return CompiledAbilityParameters.ordered(
                "max-blocks", BigDecimal.valueOf(maxBlocks));
    }
}
