/*
 * Fixed set of item category constants, including ALL.
 */
package com.quavaren.libs.common.item;

public enum AdminItemCategory {
    ALL,
    WEAPONS,
    ARMOR,
    TOOLS,
    FOOD,
    BLOCKS,
    MISC
}
