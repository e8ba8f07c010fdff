/*
 * Lists the three parameter kinds; a descriptor applies extra integer checks only to INTEGER.
 */
package com.quavaren.customitems.ability;

public enum AbilityParameterKind {
    INTEGER,
    DECIMAL,
    DURATION_SECONDS
}
