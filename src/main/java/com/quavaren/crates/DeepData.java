/*
 * Turns configuration trees read from YAML into nested read-only copies or nested mutable copies.
 * Each public entry point first runs ExactYamlSupport.requireTree over the whole input, which
 * limits depth and size and rejects shared or cyclic collections. Only then does it recurse
 * through the unchecked helpers, which do no budget work of their own. Maps, lists and sets are
 * rebuilt level by level in insertion order, and map keys must be strings. Every leaf goes through
 * immutableScalar, which admits only numbers within the exact bounds, strings, booleans, null and
 * the two YAML wrapper types.
 */
package com.quavaren.crates;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DeepData {
    private DeepData() {
    }

    /**
     * The check must run before the copy, because the copying recursion has no depth or cycle
     * guard of its own.
     */
    static Map<String, Object> immutableMap(Map<String, ?> source) {
        ExactYamlSupport.requireTree(source, "configuration data");
        return immutableMapUnchecked(source);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> immutableMapUnchecked(Map<String, ?> source) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        source.forEach((key, raw) -> {
            // Only a top-level null key fails here; a null key in a nested map fails the
            // string-key check in immutableValueUnchecked, since null is not a String.
            if (key == null) {
                throw new CrateValidationException("Configuration map keys cannot be null");
            }
            result.put(key, immutableValueUnchecked(raw));
        });
        return Collections.unmodifiableMap(result);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> immutableMapList(List<? extends Map<String, ?>> source) {
        ExactYamlSupport.requireTree(source, "configuration data");
        List<Map<String, Object>> result = new ArrayList<>(source.size());
        // Each element is copied as a map; requireTree has already checked the list as one tree,
        // so the budgets cover all elements together.
        source.forEach(entry -> result.add(immutableMapUnchecked(entry)));
        return Collections.unmodifiableList(result);
    }

    /**
     * Only the set itself is copied, since its String elements are immutable.
     */
    static Set<String> immutableStringSet(Set<String> source) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(source));
    }

    @SuppressWarnings("unchecked")
    static Object mutableValue(Object source) {
        ExactYamlSupport.requireTree(source, "configuration data");
        return mutableValueUnchecked(source);
    }

    @SuppressWarnings("unchecked")
    private static Object mutableValueUnchecked(Object source) {
        if (source instanceof Map<?, ?> map) {
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            map.forEach((key, raw) -> {
                if (!(key instanceof String stringKey)) {
                    // This path throws the base CrateConfigException for a non-string key, while
                    // the read-only path throws CrateValidationException.
                    throw new CrateConfigException("YAML map keys must be strings: " + key);
                }
                result.put(stringKey, mutableValueUnchecked(raw));
            });
            return result;
        }
        if (source instanceof List<?> list) {
            List<Object> result = new ArrayList<>(list.size());
            list.forEach(entry -> result.add(mutableValueUnchecked(entry)));
            return result;
        }
        if (source instanceof Set<?> set) {
            LinkedHashSet<Object> result = new LinkedHashSet<>();
            set.forEach(entry -> result.add(mutableValueUnchecked(entry)));
            return result;
        }
        // Leaves are not copied; immutableScalar returns them unchanged once their type is
        // accepted.
        return immutableScalar(source);
    }

    @SuppressWarnings("unchecked")
    private static Object immutableValueUnchecked(Object source) {
        if (source instanceof Map<?, ?> map) {
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            map.forEach((key, raw) -> {
                if (!(key instanceof String stringKey)) {
                    throw new CrateValidationException("Configuration map keys must be strings: " + key);
                }
                result.put(stringKey, immutableValueUnchecked(raw));
            });
            return Collections.unmodifiableMap(result);
        }
        if (source instanceof List<?> list) {
            List<Object> result = new ArrayList<>(list.size());
            list.forEach(entry -> result.add(immutableValueUnchecked(entry)));
            return Collections.unmodifiableList(result);
        }
        if (source instanceof Set<?> set) {
            LinkedHashSet<Object> result = new LinkedHashSet<>();
            set.forEach(entry -> result.add(immutableValueUnchecked(entry)));
            return Collections.unmodifiableSet(result);
        }
        return immutableScalar(source);
    }

    /**
     * Numbers are bounds-checked but returned as the original object, so a Double stays a Double.
     * An Integer 5 passes, while a Double NaN fails in fromNumber as not finite.
     */
    private static Object immutableScalar(Object source) {
        if (source instanceof Byte
                || source instanceof Short
                || source instanceof Integer
                || source instanceof Long
                || source instanceof BigInteger
                || source instanceof Float
                || source instanceof Double
                || source instanceof BigDecimal) {
            ExactYamlNumber.fromNumber((Number) source, "configuration number");
            return source;
        }
        // These types pass through unchanged; anything else, such as a byte array or a Character,
        // is rejected below.
        if (source == null
                || source instanceof String
                || source instanceof Boolean
                || source instanceof YamlTimestamp
                || source instanceof YamlBinary) {
            return source;
        }
        throw new CrateValidationException(
                "Unsupported or mutable configuration value: " + source.getClass().getName());
    }
}
