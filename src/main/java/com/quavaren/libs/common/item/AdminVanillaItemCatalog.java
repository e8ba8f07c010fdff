/*
 * Lists the names of Bukkit Materials that are real items, excluding air and legacy entries. The
 * list is filtered by a category derived from name suffixes and a few named materials, then by a
 * case-insensitive substring of the name, and sorted by name.
 */
package com.quavaren.libs.common.item;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Material;

/** Vanilla item names for the admin item picker, by category and search text. */
public final class AdminVanillaItemCatalog {
    private AdminVanillaItemCatalog() {
    }

    public static List<String> search(AdminItemCategory category, String query) {
        Objects.requireNonNull(category, "category");
        // Material names are upper-case constants, so the query is upper-cased with the root
        // locale: "sword" matches DIAMOND_SWORD, and an empty query matches every name.
        String needle = Objects.requireNonNull(query, "query").toUpperCase(Locale.ROOT);
        return Arrays.stream(Material.values())
                .filter(material -> material.isItem() && !material.isAir() && !material.isLegacy())
                .filter(material -> category == AdminItemCategory.ALL || categoryOf(material) == category)
                .map(Material::name)
                .filter(name -> name.contains(needle))
                .sorted()
                .toList();
    }

    /**
     * The checks run in order and the first match wins: weapons, armor, tools, food, and then
     * blocks or misc.
     */
    private static AdminItemCategory categoryOf(Material material) {
        String name = material.name();
        if (name.endsWith("_SWORD") || material == Material.BOW || material == Material.CROSSBOW
                || material == Material.TRIDENT || material == Material.MACE) {
            return AdminItemCategory.WEAPONS;
        }
        if (name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
                || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS")) {
            return AdminItemCategory.ARMOR;
        }
        if (name.endsWith("_PICKAXE") || name.endsWith("_AXE") || name.endsWith("_SHOVEL")
                || name.endsWith("_HOE") || material == Material.SHEARS
                || material == Material.FISHING_ROD || material == Material.FLINT_AND_STEEL) {
            return AdminItemCategory.TOOLS;
        }
        // Food is tested before blocks, so a material that is both edible and a block counts as
        // FOOD.
        if (material.isEdible()) {
            return AdminItemCategory.FOOD;
        }
        // Whatever remains is split by isBlock: placeable blocks go to BLOCKS and the rest to
        // MISC.
        return material.isBlock() ? AdminItemCategory.BLOCKS : AdminItemCategory.MISC;
    }
}
