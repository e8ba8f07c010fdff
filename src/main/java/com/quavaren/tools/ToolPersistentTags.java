/*
 * Names the tag keys for tool identity and converts between a definition and a tag map. encode
 * writes the canonical id and, for ability tools, the ability id, version and level. It never
 * writes the legacy type or expiry keys. decode reads the identity keys from any map and turns a
 * value of the wrong type into null.
 */
package com.quavaren.tools;

import com.quavaren.libs.common.tool.StoredToolIdentity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Canonical PDC key names for plugin-owned QuavaRen tool identity. */
public final class ToolPersistentTags {
    public static final String TOOL_ID = "tool-id";
    public static final String ABILITY_ID = "ability-id";
    public static final String ABILITY_VERSION = "ability-version";
    public static final String ABILITY_LEVEL = "ability-level";
    public static final String LEGACY_TOOL_TYPE = "tool-type";
    /**
     * Not used by encode or decode; ToolUseAuthority reads it separately and requires a Long.
     */
    public static final String EXPIRE_TIME = "expire-time";

    private ToolPersistentTags() {
    }

    public static Map<String, Object> encode(ToolDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        // LinkedHashMap keeps the tool id first and the ability entries after it in the returned
        // read-only view.
        LinkedHashMap<String, Object> tags = new LinkedHashMap<>();
        tags.put(TOOL_ID, definition.id());
        definition.abilityId().ifPresent(abilityId -> {
            tags.put(ABILITY_ID, abilityId);
            // Version and level are stored as boxed Integers, the only numeric type that decode
            // and ToolUseAuthority accept.
            tags.put(ABILITY_VERSION, definition.abilityVersion());
            tags.put(ABILITY_LEVEL, definition.abilityLevel());
        });
        return Collections.unmodifiableMap(tags);
    }

    /** Reads values without trusting their runtime types; resolution validates them later. */
    public static StoredToolIdentity decode(Map<String, ?> tags) {
        Objects.requireNonNull(tags, "tags");
        // The legacy key is read even though encode never writes it, so a freshly encoded map
        // decodes with a null legacy type.
        return new StoredToolIdentity(string(tags.get(TOOL_ID)),
                string(tags.get(ABILITY_ID)),
                integer(tags.get(ABILITY_VERSION)),
                integer(tags.get(ABILITY_LEVEL)),
                string(tags.get(LEGACY_TOOL_TYPE)));
    }

    private static String string(Object value) {
        // A value of the wrong type, such as a number under a string key, reads as null, the same
        // as an absent key.
        return value instanceof String text ? text : null;
    }

    private static Integer integer(Object value) {
        // Only Integer qualifies, so a version stored as a Long or Short decodes as null.
        return value instanceof Integer number ? number : null;
    }
}
