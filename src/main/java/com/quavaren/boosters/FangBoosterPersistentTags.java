/*
 * Holds the tag key names, the canonical id and the format version, and converts between a
 * definition and a plain key-value map. encode returns an unmodifiable map with the entries in the
 * order id, version, multiplier, duration. decode does not reject values of the wrong type: any
 * missing or mistyped value becomes null, and the validity checks are left to
 * FangBoosterIdentityResolver.
 */
package com.quavaren.boosters;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class FangBoosterPersistentTags {
    public static final String BOOSTER_ID = "fang-booster-id";
    public static final String BOOSTER_VERSION = "fang-booster-version";
    public static final String MULTIPLIER = "fang-booster-multiplier";
    public static final String DURATION_SECONDS = "fang-booster-duration-seconds";
    public static final String CANONICAL_ID = "fang-booster";
    public static final int VERSION = 1;

    private FangBoosterPersistentTags() {
    }

    public static Map<String, Object> encode(FangBoosterDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put(BOOSTER_ID, CANONICAL_ID);
        result.put(BOOSTER_VERSION, VERSION);
        result.put(MULTIPLIER, definition.multiplier());
        result.put(DURATION_SECONDS, definition.durationSeconds());
        return Collections.unmodifiableMap(result);
    }

    /**
     * Exact types are required. A duration stored as an Integer, such as 60 instead of 60L,
     * decodes to null.
     */
    public static StoredFangBoosterIdentity decode(Map<String, ?> tags) {
        Objects.requireNonNull(tags, "tags");
        return new StoredFangBoosterIdentity(
                tags.get(BOOSTER_ID) instanceof String boosterId ? boosterId : null,
                tags.get(BOOSTER_VERSION) instanceof Integer version ? version : null,
                tags.get(MULTIPLIER) instanceof Integer multiplier ? multiplier : null,
                tags.get(DURATION_SECONDS) instanceof Long durationSeconds ? durationSeconds : null);
    }
}
