/*
 * Describes one numeric tool-ability setting with its bounds and step, and turns any number into a
 * value inside those bounds. normalize is the base that adjust, configValue and formatted each
 * call first. Because of that, every result is finite, lies within minimum..maximum, and is
 * rounded to a whole number when wholeNumber is set. adjust moves a value by one step or by ten
 * steps.
 */
package com.quavaren.tools;

import java.util.Objects;

import org.bukkit.Material;

public record ToolAbilitySettingDefinition(String configPath, String displayName, String description,
                                           Material icon, double defaultValue, double minimum, double maximum,
                                           double step, boolean wholeNumber) {
    /**
     * Rejects a path outside the "tool-abilities." prefix, blank text, non-finite bounds, a
     * default outside minimum..maximum, or a step of zero or less, so normalize can rely on
     * minimum <= maximum.
     */
    public ToolAbilitySettingDefinition {
        if (configPath == null || !configPath.startsWith("tool-abilities.")) {
            throw new IllegalArgumentException("Ability setting path must be under tool-abilities");
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Ability setting display name cannot be blank");
        }
        if (description == null || description.isBlank()) {
            throw new IllegalArgumentException("Ability setting description cannot be blank");
        }
        icon = Objects.requireNonNull(icon, "icon");
        if (!Double.isFinite(defaultValue) || !Double.isFinite(minimum)
                || !Double.isFinite(maximum) || !Double.isFinite(step)
                || minimum > defaultValue || defaultValue > maximum || step <= 0) {
            throw new IllegalArgumentException("Ability setting bounds must be finite and ordered");
        }
    }

    public double normalize(double value) {
        // A NaN or infinite input falls back to the default before clamping, so NaN becomes
        // defaultValue.
        double finite = Double.isFinite(value) ? value : defaultValue;
        double bounded = Math.max(minimum, Math.min(maximum, finite));
        // Math.rint rounds ties to the even neighbour, so 2.5 becomes 2.0 and 3.5 becomes 4.0.
        return wholeNumber ? Math.rint(bounded) : bounded;
    }

    public double adjust(double current, int direction, boolean coarse) {
        int sign = Integer.signum(direction);
        if (sign == 0) {
            return normalize(current);
        }
        double multiplier = coarse ? 10.0 : 1.0;
        // Any positive or negative direction counts as a single step. With step 0.5, a fine press
        // from 3 at direction -7 gives 2.5, and a coarse press moves 5.0, bounds allowing.
        double updated = normalize(current) + sign * step * multiplier;
        double normalized = normalize(updated);
        // Rounding to two decimals trims floating-point drift from adding steps, so 0.1 + 0.2
        // comes out as 0.3.
        return Math.round(normalized * 100.0) / 100.0;
    }

    public Number configValue(double value) {
        double normalized = normalize(value);
        if (wholeNumber) {
            // The cast is exact because normalize has already rounded whole-number settings.
            return (int) normalized;
        }
        return Math.round(normalized * 100.0) / 100.0;
    }

    public String formatted(double value) {
        double normalized = normalize(value);
        // A fractional setting that happens to be whole prints without a decimal point, so 3.0
        // shows as "3" while 1.25 shows as "1.25".
        if (wholeNumber || normalized == Math.rint(normalized)) {
            return Integer.toString((int) normalized);
        }
        return Double.toString(Math.round(normalized * 100.0) / 100.0);
    }
}
