/*
 * Converts a booster definition to and from a plain map, so both directions agree on the field
 * names, the type tag and the version. encode writes the type tag, version 1, the multiplier and
 * the duration into an insertion-ordered map and returns it read-only. decode accepts a map only
 * if every key is allowed, the type tag matches exactly and the version is exactly 1, and then
 * rebuilds the definition. Two private helpers turn any Number into an exact int or long, and they
 * throw IllegalArgumentException for fractions, non-finite values or out-of-range numbers.
 */
package com.quavaren.boosters;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Encodes Fang booster rewards as versioned maps and strictly decodes them, rejecting unknown fields,
 * other types or versions, and non-integral numbers.
 */
public final class FangBoosterRewardCodec {

    public static final String TYPE = "FANG_BOOSTER";
    public static final int VERSION = 1;
    /**
     * These are the keys decode accepts. reward-id is allowed here although encode never writes
     * it, and any key outside this set fails the whole decode.
     */
    private static final Set<String> ALLOWED_FIELDS = Set.of(
            "reward-id",
            "type",
            "booster-version",
            "multiplier",
            "duration-seconds"
    );

    private FangBoosterRewardCodec() {
    }

    public static Map<String, Object> encode(FangBoosterDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        LinkedHashMap<String, Object> encoded = new LinkedHashMap<>();
        encoded.put("type", TYPE);
        encoded.put("booster-version", VERSION);
        encoded.put("multiplier", definition.multiplier());
        encoded.put("duration-seconds", definition.durationSeconds());
        return Collections.unmodifiableMap(encoded);
    }

    public static FangBoosterDefinition decode(Map<String, ?> reward) {
        Objects.requireNonNull(reward, "reward");
        // This is only a subset check: absent keys pass here and are rejected later, when their
        // null value reaches exactInteger or exactLong.
        if (!ALLOWED_FIELDS.containsAll(reward.keySet())) {
            throw new IllegalArgumentException("Fang booster reward contains unsupported fields");
        }
        if (!TYPE.equals(reward.get("type"))) {
            throw new IllegalArgumentException("Reward is not a canonical Fang booster");
        }
        int version = exactInteger(reward.get("booster-version"), "booster-version");
        if (version != VERSION) {
            throw new IllegalArgumentException("Unsupported Fang booster reward version: " + version);
        }
        return new FangBoosterDefinition(
                exactInteger(reward.get("multiplier"), "multiplier"),
                exactLong(reward.get("duration-seconds"), "duration-seconds")
        );
    }

    private static int exactInteger(Object raw, String field) {
        if (raw instanceof Number number) {
            long value = exactLong(number, field);
            // The range is checked on the long, so a value such as 3000000000 is rejected instead
            // of wrapping when cast to int.
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(field + " is outside the integer range");
            }
            return (int) value;
        }
        throw new IllegalArgumentException(field + " must be an integer");
    }

    private static long exactLong(Object raw, String field) {
        if (!(raw instanceof Number number)) {
            throw new IllegalArgumentException(field + " must be a whole number");
        }
        if (raw instanceof BigDecimal decimal) {
            try {
                return decimal.longValueExact();
            } catch (ArithmeticException invalid) {
                throw new IllegalArgumentException(field + " must be an exact long", invalid);
            }
        }
        // Doubles and floats must be finite and already whole. 2.5 fails because Math.rint gives
        // 2.0, while 3.0 passes as 3.
        if (raw instanceof Double value && (!Double.isFinite(value) || value != Math.rint(value))) {
            throw new IllegalArgumentException(field + " must be an exact long");
        }
        if (raw instanceof Float value && (!Float.isFinite(value) || value != Math.rint(value))) {
            throw new IllegalArgumentException(field + " must be an exact long");
        }
        long value = number.longValue();
        // This catches values that saturate in longValue. A Double of 1e19 is whole and finite,
        // but longValue clamps it to Long.MAX_VALUE, whose double differs from 1e19, so it is
        // rejected.
        if (number.doubleValue() != value) {
            throw new IllegalArgumentException(field + " must be an exact long");
        }
        return value;
    }
}
