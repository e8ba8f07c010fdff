/*
 * Restricts compiled abilities to the five permitted records, each exposing its key and its
 * parameters as an ordered map of decimals.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Map;

public sealed interface CompiledAbility
        permits AreaMine, TreeFeller, Sweep, Lightning, Gravity {

    AbilityKey key();

    Map<String, BigDecimal> canonicalParameters();
}
