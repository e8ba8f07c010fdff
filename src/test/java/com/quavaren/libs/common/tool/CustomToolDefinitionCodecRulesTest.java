/*
 * Decodes a valid custom sword map with CustomToolDefinitionCodec. It then changes one field at a
 * time and expects IllegalArgumentException for an extra power key, a level given as text, the
 * ability blink and the ability area-mine.
 */
package com.quavaren.libs.common.tool;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The tool API refuses custom definitions with wrong fields or an ability the item cannot carry. */
class CustomToolDefinitionCodecRulesTest {

    @Test
    void malformedOrIncompatibleDefinitionsAreRefused() {
        Map<String, Object> sword = new HashMap<>(Map.of("id", "custom-sword", "display-name", "Sword",
                "description", "Cold", "category", "WEAPONS", "ability", "frost", "ability-level", 1,
                "item", Map.of("type", "ITEM", "item-version", 1, "item", Map.of("material", "IRON_SWORD", "amount", 1))));
        // The unchanged map decodes without throwing, so each failure below can come only from the
        // one changed field.
        CustomToolDefinitionCodec.decode(sword);
        assertThrows(IllegalArgumentException.class, () -> CustomToolDefinitionCodec.decode(with(sword, "power", 9)));
        assertThrows(IllegalArgumentException.class, () -> CustomToolDefinitionCodec.decode(with(sword, "ability-level", "1")));
        assertThrows(IllegalArgumentException.class, () -> CustomToolDefinitionCodec.decode(with(sword, "ability", "blink")));
        assertThrows(IllegalArgumentException.class, () -> CustomToolDefinitionCodec.decode(with(sword, "ability", "area-mine")));
    }

    /**
     * Copies before putting so the base map stays untouched and valid for every later case.
     */
    private static Map<String, Object> with(Map<String, Object> fields, String key, Object value) {
        Map<String, Object> changed = new HashMap<>(fields);
        changed.put(key, value);
        return changed;
    }
}
