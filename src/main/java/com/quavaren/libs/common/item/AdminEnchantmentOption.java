/*
 * Pairs an enchantment key that must read minecraft: followed by lowercase letters, digits or ._/-
 * characters with a maximum level from 1 to 255.
 */
package com.quavaren.libs.common.item;

/** A vanilla enchantment option with its maximum level. */
public record AdminEnchantmentOption(String key, int maximumLevel) {
    public AdminEnchantmentOption {
        if (key == null || !key.matches("minecraft:[a-z0-9._/-]+")) {
            throw new IllegalArgumentException("Invalid vanilla enchantment key");
        }
        if (maximumLevel < 1 || maximumLevel > 255) {
            throw new IllegalArgumentException("Invalid maximum level");
        }
    }
}
