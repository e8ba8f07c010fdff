/*
 * Describes an on/off admin setting with a canonical stable id and config path, a category and a
 * default. It reports the BOOLEAN scalar type and hands out its default boxed as an Object.
 */
package com.quavaren.admin.config;

import java.util.Objects;

public record AdminBooleanConfigSetting(
        String stableId,
        AdminConfigCategory category,
        String configPath,
        boolean defaultValue
) implements AdminConfigSetting {

    public AdminBooleanConfigSetting {
        // Both identifiers go through the same canonical-form check; the category only has to be
        // non-null.
        AdminConfigIdentity.requireCanonical(stableId, "stableId");
        Objects.requireNonNull(category, "category");
        AdminConfigIdentity.requireCanonical(configPath, "configPath");
    }

    @Override
    public AdminConfigScalarType scalarType() {
        return AdminConfigScalarType.BOOLEAN;
    }

    @Override
    public Object defaultConfigValue() {
        return defaultValue;
    }

    @Override
    public Object parseConfigValue(String rawValue) {
        // Parsing is exact and case-sensitive: only true and false are accepted, so TRUE, yes, 1,
        // surrounding spaces or a null raw value all throw.
        if ("true".equals(rawValue)) {
            return Boolean.TRUE;
        }
        if ("false".equals(rawValue)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException("Value must be exactly true or false");
    }
}
