/*
 * Enumerates four material capability constants: sword, axe, pickaxe and foot armor.
 */
package com.quavaren.customitems.ability;

public enum MaterialCapability {
    SWORD,
    AXE,
    PICKAXE,
    FOOT_ARMOR
}
