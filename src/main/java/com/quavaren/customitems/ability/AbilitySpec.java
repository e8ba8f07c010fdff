/*
 * Pairs an ability key with a raw parameter map and copies that map into an insertion-ordered,
 * unmodifiable map. Before copying, it limits the number of entries, requires string IDs accepted
 * by AbilityIds.require, and accepts only bounded scalar values. Equality and hashing use the key
 * and the copied map. Map equality ignores entry order, so two specs built from the same entries
 * in different orders are equal.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class AbilitySpec {

    public static final int MAX_RAW_PARAMETERS = 32;
    public static final int MAX_RAW_STRING_LENGTH = 256;
    /**
     * This limit is measured on the absolute value, so positive and negative integers get the same
     * bound.
     */
    public static final int MAX_RAW_BIG_INTEGER_BITS = 256;

    private final AbilityKey key;
    private final Map<String, Object> parameters;

    public AbilitySpec(AbilityKey key, Map<String, ?> parameters) {
        this.key = Objects.requireNonNull(key, "key");
        Objects.requireNonNull(parameters, "parameters");
        // The count is checked on the caller's map before the copy is built, so an oversized map
        // is rejected without reading any entry.
        if (parameters.size() > MAX_RAW_PARAMETERS) {
            throw new AbilityValidationException("An ability spec cannot contain more than "
                    + MAX_RAW_PARAMETERS + " parameters");
        }

        LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : parameters.entrySet()) {
            Object rawParameterId = entry.getKey();
            // A Map<String, ?> can still hold non-String keys through unchecked casts, so the key
            // type is checked at runtime.
            if (!(rawParameterId instanceof String)) {
                throw new AbilityValidationException("Ability parameter IDs must be strings");
            }
            String parameterId = AbilityIds.require((String) rawParameterId, "Ability parameter ID");
            Object value = boundedImmutableScalar(entry.getValue(), parameterId);
            copy.put(parameterId, value);
        }
        // The wrapped map is a private copy, so later changes to the caller's map do not show
        // through parameters().
        this.parameters = Collections.unmodifiableMap(copy);
    }

    public AbilityKey key() { return key; }

    public Map<String, Object> parameters() { return parameters; }

    private static Object boundedImmutableScalar(Object value, String parameterId) {
        // Null values are kept as null entries, which LinkedHashMap, equals and Objects.hash all
        // accept.
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal exact) {
            return AbilityNumbers.canonical(exact, "Raw ability parameter " + parameterId);
        }
        if (value instanceof BigInteger integer) {
            // Because of abs(), 2^256 has bitLength 257 and is rejected, while 2^256−1 (256 bits)
            // is accepted. Without abs(), −2^256 would report only 256 bits.
            if (integer.abs().bitLength() > MAX_RAW_BIG_INTEGER_BITS) {
                throw new AbilityValidationException("Raw ability parameter " + parameterId
                        + " exceeds the integer magnitude limit");
            }
            return integer;
        }
        if (value instanceof String text) {
            // length() counts UTF-16 code units, so a character outside the basic plane uses two
            // of the 256.
            if (text.length() > MAX_RAW_STRING_LENGTH) {
                throw new AbilityValidationException("Raw ability parameter " + parameterId
                        + " exceeds the text length limit");
            }
            return text;
        }
        // Boxed primitives are immutable and stored as they are. Any other type, such as a
        // collection or mutable object, falls through to the exception.
        if (value instanceof Byte || value instanceof Short || value instanceof Integer
                || value instanceof Long || value instanceof Float || value instanceof Double
                || value instanceof Boolean || value instanceof Character) {
            return value;
        }
        throw new AbilityValidationException("Unsafe raw value type for ability parameter " + parameterId);
    }

    @Override public boolean equals(Object other) {
        return this == other
                || other instanceof AbilitySpec that
                && key.equals(that.key)
                && parameters.equals(that.parameters);
    }

    @Override public int hashCode() { return Objects.hash(key, parameters); }

    @Override public String toString() {
        return "AbilitySpec[key=" + key + ", parameters=" + parameters + "]";
    }
}
