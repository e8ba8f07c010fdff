/*
 * Holds one crate reward as crate id, reward id and a deep, read-only copy of its field map. The
 * constructor copies the map through immutableMap, which recurses through immutableValue into
 * nested maps, lists and sets, wraps each copy as unmodifiable and lets only null and a fixed set
 * of scalar types through unchanged. Any other value type fails construction. After copying, the
 * reward-id field must equal rewardId.
 */
package com.quavaren.admin.catalog;

import com.quavaren.crates.YamlBinary;
import com.quavaren.crates.YamlTimestamp;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public record AdminRewardEntry(
        String crateId,
        String rewardId,
        Map<String, Object> fields
) {

    private static final String REWARD_ID = "reward-id";

    public AdminRewardEntry {
        Objects.requireNonNull(crateId, "crateId");
        Objects.requireNonNull(rewardId, "rewardId");
        // The copy replaces the caller's map before the check, so the record never keeps a
        // reference to the caller's mutable map.
        fields = immutableMap(Objects.requireNonNull(fields, "fields"));
        // Comparison is by equals, so a missing reward-id or a non-string one such as the Integer
        // 5 against "5" throws.
        if (!rewardId.equals(fields.get(REWARD_ID))) {
            throw new IllegalArgumentException(
                    "rewardId must match fields.reward-id"
            );
        }
    }

    public RewardCatalogAction action() {
        return new RewardCatalogAction(crateId, rewardId);
    }

    /**
     * Top-level keys are already typed as strings, so only null keys need rejecting; LinkedHashMap
     * keeps the source's iteration order.
     */
    private static Map<String, Object> immutableMap(Map<String, ?> source) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        source.forEach((key, value) -> {
            if (key == null) {
                throw new IllegalArgumentException("Reward field keys cannot be null");
            }
            result.put(key, immutableValue(value));
        });
        return Collections.unmodifiableMap(result);
    }

    private static Object immutableValue(Object source) {
        if (source instanceof Map<?, ?> map) {
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            map.forEach((key, value) -> {
                // Nested map keys can be of any type, so each must be a String; the instanceof
                // test is also false for a null key, which is rejected the same way.
                if (!(key instanceof String stringKey)) {
                    throw new IllegalArgumentException(
                            "Reward map keys must be strings: " + key
                    );
                }
                result.put(stringKey, immutableValue(value));
            });
            return Collections.unmodifiableMap(result);
        }
        // Lists and sets are rebuilt element by element, so values nested at any depth get the
        // same copying and type rules.
        if (source instanceof List<?> list) {
            ArrayList<Object> result = new ArrayList<>(list.size());
            list.forEach(value -> result.add(immutableValue(value)));
            return Collections.unmodifiableList(result);
        }
        if (source instanceof Set<?> set) {
            // LinkedHashSet keeps the source set's iteration order in the copy.
            LinkedHashSet<Object> result = new LinkedHashSet<>();
            set.forEach(value -> result.add(immutableValue(value)));
            return Collections.unmodifiableSet(result);
        }
        // These values are kept as they are, without copying; null is allowed here, unlike null
        // keys.
        if (source == null
                || source instanceof String
                || source instanceof Boolean
                || source instanceof Byte
                || source instanceof Short
                || source instanceof Integer
                || source instanceof Long
                || source instanceof BigInteger
                || source instanceof Float
                || source instanceof Double
                || source instanceof BigDecimal
                || source instanceof YamlTimestamp
                || source instanceof YamlBinary) {
            return source;
        }
        // Anything else, such as a java.util.Date or an array, throws with its class name; source
        // cannot be null here because null returned above.
        throw new IllegalArgumentException(
                "Unsupported or mutable reward value: " + source.getClass().getName()
        );
    }
}
