/*
 * Converts exact parameter values to one canonical form and rejects those whose precision, scale
 * or magnitude exceed fixed limits, so later comparisons and remainders work on bounded numbers.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;

final class AbilityNumbers {
    static final int MAX_PRECISION = 64;
    static final int MAX_ABSOLUTE_SCALE = 64;
    static final int MAX_ABSOLUTE_ADJUSTED_EXPONENT = 64;

    private AbilityNumbers() {
    }

    static BigDecimal canonical(BigDecimal value, String label) {
        if (value == null) {
            throw new AbilityValidationException(label + " is required");
        }
        // Checked on the raw input before stripping, which bounds the work done on oversized
        // values.
        if (value.precision() > MAX_PRECISION
                || value.scale() > MAX_ABSOLUTE_SCALE
                || value.scale() < -MAX_ABSOLUTE_SCALE) {
            throw new AbilityValidationException(label + " exceeds the exact-number limits");
        }
        // Every zero form, such as 0.00 or 0E+5, maps to the single value ZERO.
        if (value.signum() == 0) {
            return BigDecimal.ZERO;
        }
        // Stripping can move scale below zero, for example 100 becomes 1E+2 with scale -2, so the
        // limits are checked again.
        BigDecimal canonical = value.stripTrailingZeros();
        if (canonical.precision() > MAX_PRECISION
                || canonical.scale() > MAX_ABSOLUTE_SCALE
                || canonical.scale() < -MAX_ABSOLUTE_SCALE) {
            throw new AbilityValidationException(
                    label + " exceeds the canonical exact-number limits");
        }
        // Adjusted exponent is the power of ten of the leading digit: 1E+2 has precision 1 and
        // scale -2, giving 2; 0.05 has precision 1 and scale 2, giving -2. Long arithmetic keeps
        // the subtraction from overflowing int.
        long adjustedExponent = (long) canonical.precision() - canonical.scale() - 1L;
        if (adjustedExponent > MAX_ABSOLUTE_ADJUSTED_EXPONENT
                || adjustedExponent < -MAX_ABSOLUTE_ADJUSTED_EXPONENT) {
            throw new AbilityValidationException(
                    label + " exceeds the adjusted-exponent limit");
        }
        return canonical;
    }

    /**
     * True when no non-zero fractional digits remain: 3.00 strips to scale 0 and is true, while
     * 2.5 keeps scale 1 and is false.
     */
    static boolean isMathematicalInteger(BigDecimal value) {
        return value.stripTrailingZeros().scale() <= 0;
    }
}
