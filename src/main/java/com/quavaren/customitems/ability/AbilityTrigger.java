/*
 * Enumerates three trigger constants: block break, direct melee hit and fall damage.
 */
package com.quavaren.customitems.ability;

public enum AbilityTrigger {
    BLOCK_BREAK,
    DIRECT_MELEE_HIT,
    FALL_DAMAGE
}
