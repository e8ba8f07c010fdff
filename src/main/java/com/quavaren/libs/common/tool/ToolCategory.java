/*
 * Item groups that ability definitions list to mark which items they apply to.
 */
package com.quavaren.libs.common.tool;

public enum ToolCategory {
    WEAPONS,
    MINING,
    RANGED,
    ARMOR,
    UTILITY
}
