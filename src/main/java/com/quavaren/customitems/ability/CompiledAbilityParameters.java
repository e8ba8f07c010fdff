/*
 * Builds the unmodifiable, ordered parameter maps that canonicalParameters returns, from arguments
 * alternating between IDs and values.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class CompiledAbilityParameters {

    private CompiledAbilityParameters() {}

    static Map<String, BigDecimal> ordered(Object... pairs) {
        LinkedHashMap<String, BigDecimal> result = new LinkedHashMap<>();
        // The arguments must alternate String and BigDecimal with an even count. An odd count ends
        // in ArrayIndexOutOfBoundsException and a wrong type in ClassCastException. A repeated ID
        // overwrites the earlier value but keeps its first position.
        for (int index = 0; index < pairs.length; index += 2) {
            String parameterId = (String) pairs[index];
            result.put(parameterId, AbilityNumbers.canonical(
                    (BigDecimal) pairs[index + 1], "Compiled ability parameter " + parameterId));
        }
        return Collections.unmodifiableMap(result);
    }
}
