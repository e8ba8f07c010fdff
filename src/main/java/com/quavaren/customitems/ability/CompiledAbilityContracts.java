/*
 * Holds the checks that the compiled ability constructors share. Each check returns the accepted
 * value, canonicalized in the decimal case, or throws AbilityValidationException.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.Objects;

final class CompiledAbilityContracts {

    private CompiledAbilityContracts() {}

    static AbilityKey requireKey(AbilityKey actual, String expectedId) {
        Objects.requireNonNull(actual, "key");
        // The given key must equal one built from the expected ID and 1, so a key with the right
        // ID but a different second component is rejected.
        AbilityKey expected = new AbilityKey(expectedId, 1);
        if (!expected.equals(actual)) {
            throw new AbilityValidationException(
                    "Compiled " + expectedId + " requires exact ability key " + expected);
        }
        return actual;
    }

    static int requireInteger(int value, int minimum, int maximum, String label) {
        // Both ends are inclusive: for the range 1–6, a value of 6 passes and 7 throws.
        if (value < minimum || value > maximum) {
            throw new AbilityValidationException(label + " must be from "
                    + minimum + " to " + maximum);
        }
        return value;
    }

    /**
     * Bounds and step arrive as strings so that new BigDecimal parses them exactly, for example
     * "0.05", with none of the rounding a double would add. compareTo ignores scale, so 8.0
     * matches the bound 8.
     */
    static BigDecimal requireDecimal(BigDecimal raw, String minimum, String maximum,
            String step, String label) {
        BigDecimal value = AbilityNumbers.canonical(raw, label);
        BigDecimal min = new BigDecimal(minimum);
        BigDecimal max = new BigDecimal(maximum);
        BigDecimal gridStep = new BigDecimal(step);
        if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
            throw new AbilityValidationException(label + " is outside its allowed range");
        }
        // For a minimum of 0.5 and a step of 0.5, the value 2.5 gives 2.0 mod 0.5 = 0 and passes,
        // while 2.25 leaves 0.25 and is rejected.
        if (value.subtract(min).remainder(gridStep).compareTo(BigDecimal.ZERO) != 0) {
            throw new AbilityValidationException(label + " is off its allowed step grid");
        }
        return value;
    }
}
