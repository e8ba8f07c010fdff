/*
 * Validates an AFK zone's world name, center and radius at construction, so every instance already
 * satisfies these limits. The finiteness checks run before the range checks because NaN compares
 * false with everything, and a NaN coordinate would otherwise pass the Math.abs tests.
 */
package com.quavaren.admin.config;

import java.util.Objects;

/** Validated AFK zone center and radius in a named world. */
public record AfkZonePlacement(String worldName, double x, double y, double z, double radius) {

    private static final double MAX_HORIZONTAL_COORDINATE = 30_000_000.0;
    private static final double MAX_VERTICAL_COORDINATE = 4096.0;
    private static final double MAX_RADIUS = 100.0;
    private static final int MAX_WORLD_NAME_LENGTH = 256;

    public AfkZonePlacement {
        Objects.requireNonNull(worldName, "worldName");
        // A name is rejected when it is blank, longer than 256 UTF-16 chars, or contains any ISO
        // control code point.
        if (worldName.isBlank() || worldName.length() > MAX_WORLD_NAME_LENGTH
                || worldName.codePoints().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("World name is blank, too long, or contains controls");
        }
        requireFinite(x, "x"); requireFinite(y, "y"); requireFinite(z, "z");
        requireFinite(radius, "radius");
        // The bounds are inclusive: x or z of exactly 30,000,000 passes, and y may range from
        // -4096 to 4096.
        if (Math.abs(x) > MAX_HORIZONTAL_COORDINATE
                || Math.abs(z) > MAX_HORIZONTAL_COORDINATE) {
            throw new IllegalArgumentException("Horizontal coordinate is outside world bounds");
        }
        if (Math.abs(y) > MAX_VERTICAL_COORDINATE) {
            throw new IllegalArgumentException("Vertical coordinate is outside supported bounds");
        }
        // Both ends are inclusive: 1.0 and 100.0 are accepted, while 0.5 and 100.5 are rejected.
        if (radius < 1.0
                || radius > MAX_RADIUS) {
            throw new IllegalArgumentException("AFK radius must be from 1 through 100");
        }
    }

    private static void requireFinite(double value, String label) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(label + " must be finite");
        }
    }
}
