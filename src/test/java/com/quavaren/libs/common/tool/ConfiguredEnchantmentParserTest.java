/*
 * Feeds ConfiguredEnchantmentParser name:level entries and a known-name check, expecting only
 * well-formed, known, first-seen entries back in order.
 */
package com.quavaren.libs.common.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConfiguredEnchantmentParserTest {

    @Test
    void dropsMalformedUnknownAndRepeatedEntries() {
        // Only the first two survive: a minecraft: prefix and a space after the colon are
        // accepted, while a missing, zero or non-numeric level, another prefix, unknown frost, a
        // repeated sharpness and null are dropped.
        List<String> configured = Arrays.asList("minecraft:sharpness:5", "unbreaking: 3", "efficiency",
                "looting:0", "mending:x", "other:mending:1", "frost:2", "sharpness:1", null);

        List<ConfiguredEnchantment> parsed = ConfiguredEnchantmentParser.parse(configured,
                Set.of("sharpness", "unbreaking", "looting", "mending")::contains);

        assertEquals(List.of(new ConfiguredEnchantment("sharpness", 5), new ConfiguredEnchantment("unbreaking", 3)),
                parsed);
    }
}
