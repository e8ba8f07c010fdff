package com.quavaren.admin.config;

/** One admin-editable scalar config setting. */
public sealed interface AdminConfigSetting permits AdminBooleanConfigSetting, AdminNumericConfigSetting {

    String stableId();

    AdminConfigCategory category();

    String configPath();

    /**
     * Determines the Java type returned by defaultConfigValue and parseConfigValue.
     */
    AdminConfigScalarType scalarType();

    /** Type-correct default value (Boolean, Integer or Double). */
    Object defaultConfigValue();

    /** Parses a canonical literal for the setting's scalar type. */
    Object parseConfigValue(String rawValue);
}
