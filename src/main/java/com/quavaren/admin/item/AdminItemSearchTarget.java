/*
 * Which part of an item draft a search picks: material, enchantment or trim pattern.
 */
package com.quavaren.admin.item;

public enum AdminItemSearchTarget {
    MATERIAL,
    ENCHANTMENT,
    TRIM_PATTERN
}
