/*
 * Describes a numeric admin setting whose default and inclusive bounds are checked at
 * construction, and turns strict text input into the Java value stored in config. The constructor
 * sets up the invariants that parseConfigValue relies on: the bounds are ordered, the default lies
 * inside them, and by scalar type the values are either whole and within int range or convertible
 * to finite doubles. parseConfigValue checks the literal's shape, parses it exactly as a
 * BigDecimal, compares it against the bounds and then converts it through toConfigValue.
 * defaultConfigValue uses the same conversion, so both produce Integer for INTEGER and Double for
 * DECIMAL.
 */
package com.quavaren.admin.config;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.regex.Pattern;

/** Canonical whole or finite-decimal value with inclusive bounds. */
public record AdminNumericConfigSetting(
        String stableId, AdminConfigCategory category, String configPath,
        AdminConfigScalarType scalarType, BigDecimal defaultValue,
        BigDecimal minimum, BigDecimal maximum) implements AdminConfigSetting {

    private static final Pattern INTEGER = Pattern.compile("-?(?:0|[1-9][0-9]*)");
    /**
     * No plus sign, exponent, leading zero or bare dot is allowed: "1.50" and "-3" match, but
     * "01", "+1", "1e3", ".5" and "1." do not.
     */
    private static final Pattern DECIMAL = Pattern.compile("-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?");
    /**
     * The length cap rejects very long digit strings before BigDecimal parses them.
     */
    private static final int MAX_INPUT_LENGTH = 64;
    private static final BigDecimal MIN_INTEGER = BigDecimal.valueOf(Integer.MIN_VALUE);
    private static final BigDecimal MAX_INTEGER = BigDecimal.valueOf(Integer.MAX_VALUE);

    public AdminNumericConfigSetting {
        AdminConfigIdentity.requireCanonical(stableId, "stableId");
        Objects.requireNonNull(category, "category");
        AdminConfigIdentity.requireCanonical(configPath, "configPath");
        Objects.requireNonNull(scalarType, "scalarType");
        Objects.requireNonNull(defaultValue, "defaultValue");
        Objects.requireNonNull(minimum, "minimum");
        Objects.requireNonNull(maximum, "maximum");
        if (scalarType == AdminConfigScalarType.BOOLEAN) {
            throw new IllegalArgumentException("Numeric settings cannot use BOOLEAN");
        }
        if (minimum.compareTo(maximum) > 0 || defaultValue.compareTo(minimum) < 0
                || defaultValue.compareTo(maximum) > 0) {
            throw new IllegalArgumentException("Numeric bounds must contain the default value");
        }
        if (scalarType == AdminConfigScalarType.INTEGER) {
            requireWhole(defaultValue, "defaultValue");
            requireWhole(minimum, "minimum");
            requireWhole(maximum, "maximum");
            // Whole bounds inside int range mean every in-range value later passes intValueExact
            // in toConfigValue.
            if (minimum.compareTo(MIN_INTEGER) < 0 || maximum.compareTo(MAX_INTEGER) > 0) {
                throw new IllegalArgumentException("Integer bounds must fit a Java int");
            }
        } else if (!Double.isFinite(defaultValue.doubleValue())
                || !Double.isFinite(minimum.doubleValue())
                || !Double.isFinite(maximum.doubleValue())) {
            throw new IllegalArgumentException("Decimal bounds must fit a finite Java double");
        }
    }

    @Override
    public Object defaultConfigValue() { return toConfigValue(defaultValue); }

    @Override
    public Object parseConfigValue(String rawValue) {
        Pattern requiredPattern = scalarType == AdminConfigScalarType.INTEGER
                ? INTEGER : DECIMAL;
        if (rawValue == null || rawValue.isEmpty() || rawValue.length() > MAX_INPUT_LENGTH
                || !requiredPattern.matcher(rawValue).matches()) {
            throw new IllegalArgumentException("Value is not a canonical "
                    + scalarType.name().toLowerCase() + " literal");
        }
        BigDecimal parsed;
        try {
            parsed = new BigDecimal(rawValue);
        } catch (NumberFormatException invalid) {
            throw new IllegalArgumentException("Value is not a finite decimal", invalid);
        }
        // "-0" and "-0.00" match the patterns and parse to zero; rejecting them leaves a single
        // spelling for zero.
        if (rawValue.startsWith("-") && parsed.signum() == 0) {
            throw new IllegalArgumentException("Negative zero is not canonical");
        }
        // compareTo ignores scale, so with a maximum of 5 the input "5.0" is accepted.
        if (parsed.compareTo(minimum) < 0 || parsed.compareTo(maximum) > 0) {
            throw new IllegalArgumentException("Value is outside the allowed range");
        }
        return toConfigValue(parsed);
    }

    private Object toConfigValue(BigDecimal value) {
        if (scalarType == AdminConfigScalarType.INTEGER) {
            // intValueExact throws for a fraction or an out-of-int value; the pattern and bound
            // checks above keep both out.
            return value.intValueExact();
        }
        double converted = value.doubleValue();
        if (!Double.isFinite(converted)) {
            throw new IllegalArgumentException("Decimal value must fit a finite Java double");
        }
        return converted;
    }

    private static void requireWhole(BigDecimal value, String label) {
        // Trailing zeros are stripped before the scale is read: 5.00 becomes 5 with scale 0 and is
        // accepted, 500 becomes 5E+2 with scale -2 and is accepted, and 5.5 keeps scale 1 and is
        // rejected.
        if (value.stripTrailingZeros().scale() > 0) {
            throw new IllegalArgumentException(label + " must be a whole number");
        }
    }
}
