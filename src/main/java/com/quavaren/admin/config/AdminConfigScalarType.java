package com.quavaren.admin.config;

/** Scalar kind of an admin config setting. */
public enum AdminConfigScalarType {
    /**
     * Numeric settings reject BOOLEAN; INTEGER yields Integer values and DECIMAL yields Double
     * values.
     */
    BOOLEAN,
    INTEGER,
    DECIMAL
}
