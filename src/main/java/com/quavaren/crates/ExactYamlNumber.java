/*
 * Sets the bounds for exact numbers from YAML: at most 256 significant digits, a scale between
 * -256 and 256, and raw literals of at most 1024 characters. fromNumber converts any supported
 * Number to BigDecimal without passing through binary floating point. Every conversion ends in
 * requireBounded, which either returns the value unchanged or throws.
 */
package com.quavaren.crates;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/** Shared exact-numeric complexity and representation policy for YAML inputs. */
public final class ExactYamlNumber {
    public static final int MAX_PRECISION = 256;
    public static final int MIN_SCALE = -MAX_PRECISION;
    public static final int MAX_SCALE = MAX_PRECISION;
    public static final int MAX_LITERAL_LENGTH = 1024;

    private ExactYamlNumber() {
    }

    public static BigDecimal requireBounded(BigDecimal value, String path) {
        Objects.requireNonNull(value, "value");
        Objects.requireNonNull(path, "path");
        int scale = value.scale();
        // A short value can still fail: 1E+300 has precision 1 but scale -300.
        if (value.precision() > MAX_PRECISION || scale < MIN_SCALE || scale > MAX_SCALE) {
            throw new CrateValidationException(path + " exceeds the exact YAML numeric bounds");
        }
        return value;
    }

    public static String requireBoundedLiteral(String literal, String path) {
        Objects.requireNonNull(literal, "literal");
        Objects.requireNonNull(path, "path");
        if (literal.length() > MAX_LITERAL_LENGTH) {
            throw new CrateValidationException(path + " literal exceeds the safe length");
        }
        return literal;
    }

    /** Converts a SnakeYAML/SafeConstructor number without binary-to-decimal expansion. */
    public static BigDecimal fromNumber(Number value, String path) {
        Objects.requireNonNull(value, "value");
        BigDecimal decimal;
        if (value instanceof BigDecimal exact) {
            decimal = exact;
        } else if (value instanceof BigInteger integer) {
            decimal = new BigDecimal(integer);
        } else if (value instanceof Byte || value instanceof Short
                || value instanceof Integer || value instanceof Long) {
            // longValue is exact for all four fixed-width integer types.
            decimal = BigDecimal.valueOf(value.longValue());
        } else if (value instanceof Float || value instanceof Double) {
            double floating = value.doubleValue();
            if (!Double.isFinite(floating)) {
                throw new CrateValidationException(path + " must be finite");
            }
            // toString gives the shortest decimal that round-trips, so 0.1d becomes 0.1, not the
            // long binary expansion that new BigDecimal(double) would produce.
            decimal = new BigDecimal(value.toString());
        } else {
            try {
                // Any other Number type is accepted only if its text parses as a decimal.
                decimal = new BigDecimal(value.toString());
            } catch (NumberFormatException invalid) {
                throw new CrateValidationException(path + " is not an exact decimal number");
            }
        }
        return requireBounded(decimal, path);
    }

    public static String toPlainString(BigDecimal value, String path) {
        return requireBounded(value, path).toPlainString();
    }
}
