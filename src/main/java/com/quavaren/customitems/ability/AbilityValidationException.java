/*
 * Being an IllegalArgumentException subtype, every ability validation failure here can be caught
 * either specifically or as a general argument error.
 */
package com.quavaren.customitems.ability;

public final class AbilityValidationException extends IllegalArgumentException {
    public AbilityValidationException(String message) {
        super(message);
    }
}
