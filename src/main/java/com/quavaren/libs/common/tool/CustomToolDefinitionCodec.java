/*
 * Converts a custom tool definition to and from a flat map of seven named fields, with the item
 * nested as reward fields through ItemRewardCodec. encode writes the fields in a fixed order.
 * decode first checks the exact key set, then the type of each value, and rebuilds the tool
 * through ToolDefinition.custom. Every refusal is an IllegalArgumentException.
 */
package com.quavaren.libs.common.tool;

import com.quavaren.rewards.ItemRewardCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** One custom tool as plain map fields, for custom-tools.yml and the tool API. */
public final class CustomToolDefinitionCodec {
    /**
     * The exact key set that decode demands. A map with any extra or missing key is refused as a
     * whole.
     */
    private static final Set<String> FIELDS =
            Set.of("id", "display-name", "description", "category", "ability", "ability-level", "item");

    private CustomToolDefinitionCodec() {
    }

    public static Map<String, Object> encode(ToolDefinition definition) {
        LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", definition.id());
        fields.put("display-name", definition.displayName());
        fields.put("description", definition.description());
        fields.put("category", definition.category().name());
        // abilityId and itemTemplate are Optionals, so a definition lacking either throws
        // NoSuchElementException here. Only tools that have both can be encoded.
        fields.put("ability", definition.abilityId().orElseThrow());
        fields.put("ability-level", definition.abilityLevel());
        fields.put("item", ItemRewardCodec.toRewardFields(definition.itemTemplate().orElseThrow()));
        return fields;
    }

    /** Rebuilds a custom tool, refusing missing, unknown or mistyped fields. */
    public static ToolDefinition decode(Map<String, ?> fields) {
        Objects.requireNonNull(fields, "fields");
        // Set equality ignores order, so fields may arrive in any order. A single extra key, such
        // as a misspelt field name, fails the whole map.
        if (!fields.keySet().equals(FIELDS)) {
            throw new IllegalArgumentException("A custom Wolf item needs exactly the fields " + FIELDS);
        }
        // Only an Integer passes. A value such as 2.0 or "2" is refused, not converted.
        if (!(fields.get("ability-level") instanceof Integer level)) {
            throw new IllegalArgumentException("ability-level must be a whole number");
        }
        if (!(fields.get("item") instanceof Map<?, ?> item)) {
            throw new IllegalArgumentException("item must be a map");
        }
        // The cast is unchecked, so the nested map's keys are not verified to be strings here.
        @SuppressWarnings("unchecked")
        Map<String, ?> itemFields = (Map<String, ?>) item;
        return ToolDefinition.custom(
                text(fields, "id"),
                text(fields, "display-name"),
                text(fields, "description"),
                ToolCategory.valueOf(text(fields, "category")),
                ToolAbilityId.fromPersistentId(text(fields, "ability"))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown Wolf ability")),
                level,
                ItemRewardCodec.fromRewardFields(itemFields));
    }

    private static String text(Map<String, ?> fields, String field) {
        if (!(fields.get(field) instanceof String value)) {
            throw new IllegalArgumentException(field + " must be text");
        }
        return value;
    }
}
