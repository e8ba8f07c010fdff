/*
 * Describes one numeric ability parameter as a kind, an inclusive minimum–maximum range, a
 * positive step grid anchored at the minimum, and a default value. The compact constructor passes
 * every number through AbilityNumbers.canonical and then checks that they fit together, throwing
 * AbilityValidationException on the first rule broken.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Objects;

public record AbilityParameterDescriptor(String id, AbilityParameterKind kind, BigDecimal minimum,
        BigDecimal maximum, BigDecimal step, BigDecimal defaultValue) {

    /**
     * The default falls back to the minimum, which is in range and on the grid, so only the range,
     * step and integer rules can still reject the descriptor.
     */
    public AbilityParameterDescriptor(String id, AbilityParameterKind kind, BigDecimal minimum,
            BigDecimal maximum, BigDecimal step) {
        this(id, kind, minimum, maximum, step, minimum);
    }

    public AbilityParameterDescriptor {
        id = AbilityIds.require(id, "Ability parameter ID");
        kind = Objects.requireNonNull(kind, "kind");
        minimum = AbilityNumbers.canonical(minimum, "Minimum for parameter " + id);
        maximum = AbilityNumbers.canonical(maximum, "Maximum for parameter " + id);
        step = AbilityNumbers.canonical(step, "Step for parameter " + id);
        defaultValue = AbilityNumbers.canonical(defaultValue, "Default for parameter " + id);

        if (minimum.compareTo(maximum) > 0) {
            throw new AbilityValidationException("Minimum exceeds maximum for parameter " + id);
        }
        // This check must come before the remainder calls below, because BigDecimal.remainder by
        // zero throws ArithmeticException instead of a validation error.
        if (step.signum() <= 0) {
            throw new AbilityValidationException("Step must be positive for parameter " + id);
        }
        // BigDecimal remainder is exact: with minimum 0, step 0.5 and maximum 40, the remainder of
        // 40 by 0.5 is 0 and passes, while a maximum of 40.25 leaves 0.25 and is rejected.
        if (maximum.subtract(minimum).remainder(step).compareTo(BigDecimal.ZERO) != 0) {
            throw new AbilityValidationException("Maximum is off the allowed step grid for parameter " + id);
        }
        // Only INTEGER adds this rule, and it covers the default too. DECIMAL and DURATION_SECONDS
        // accept fractional values as long as they sit on the grid.
        if (kind == AbilityParameterKind.INTEGER
                && (!AbilityNumbers.isMathematicalInteger(minimum)
                || !AbilityNumbers.isMathematicalInteger(maximum)
                || !AbilityNumbers.isMathematicalInteger(step)
                || !AbilityNumbers.isMathematicalInteger(defaultValue))) {
            throw new AbilityValidationException("Integer parameter bounds and step must be integers: " + id);
        }
        if (defaultValue.compareTo(minimum) < 0 || defaultValue.compareTo(maximum) > 0) {
            throw new AbilityValidationException("Default is outside the allowed range for parameter " + id);
        }
        // The grid is measured from the minimum, not from zero: with minimum 1 and step 2, a
        // default of 3 gives (3−1) mod 2 = 0 and passes, while 2 gives 1 and fails.
        if (defaultValue.subtract(minimum).remainder(step).compareTo(BigDecimal.ZERO) != 0) {
            throw new AbilityValidationException("Default is off the allowed step grid for parameter " + id);
        }
    }
}
