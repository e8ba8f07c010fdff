/*
 * Enumerates the two activation slots, main hand and feet, as plain constants.
 */
package com.quavaren.customitems.ability;

public enum ActivationSlot {
    MAIN_HAND,
    FEET
}
