/*
 * Maps each equipment slot to a check on the suffix of a material's enum name; BOOTS accepts
 * NETHERITE_BOOTS, HELMET also names TURTLE_HELMET, and ANY accepts every material.
 */
package com.quavaren.libs.common.tool;

import org.bukkit.Material;

public enum ToolEquipmentRequirement {
    ANY,
    HELMET,
    CHESTPLATE,
    LEGGINGS,
    BOOTS;

    public boolean supports(Material material) {
        String name = material.name();
        return switch (this) {
            case ANY -> true;
            case HELMET -> name.endsWith("_HELMET") || material == Material.TURTLE_HELMET;
            case CHESTPLATE -> name.endsWith("_CHESTPLATE");
            case LEGGINGS -> name.endsWith("_LEGGINGS");
            case BOOTS -> name.endsWith("_BOOTS");
        };
    }
}
