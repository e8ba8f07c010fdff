/*
 * Lists the Bukkit materials that the custom-tool editor offers for each tool category. A material
 * must match its category's name pattern and also have at least one compatible ability in
 * ToolAbilityCatalog. Each list is sorted by enum name, so its order is stable across calls.
 * blankItem accepts only a material that appears under some category, and builds a one-count item
 * reward with every optional part empty.
 */
package com.quavaren.admin;

import com.quavaren.rewards.ItemRewardDefinition;
import com.quavaren.libs.common.tool.ToolAbilityCatalog;
import com.quavaren.libs.common.tool.ToolCategory;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;

/** Closed, deterministic Bukkit material lookup for the custom-tool editor. */
final class CustomToolMaterialCatalog {
    private CustomToolMaterialCatalog() {}

    /**
     * Scans every Material value on each call; nothing is cached.
     */
    static List<String> materials(final ToolCategory category) {
        return Arrays.stream(Material.values())
                .filter(material -> supportsCategory(category, material))
                .filter(material -> !ToolAbilityCatalog.compatible(category, material).isEmpty())
                .map(Enum::name)
                .sorted()
                .toList();
    }

    /**
     * Keys must match enum names exactly, so lowercase names are rejected. The set of all
     * categories' materials is rebuilt on every call.
     */
    static ItemRewardDefinition blankItem(final String materialKey) {
        if (!materialsForAnyCategory().contains(materialKey))
            throw new IllegalArgumentException("That material is not a supported Wolf item base");
        return new ItemRewardDefinition(
                materialKey, 1, Optional.empty(), List.of(), List.of(), Optional.empty(),
                Optional.empty(), Set.of(), OptionalInt.empty());
    }

    private static Set<String> materialsForAnyCategory() {
        return Arrays.stream(ToolCategory.values())
                .flatMap(category -> materials(category).stream())
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Matching is mostly by name suffix, so any material ending in "_AXE" counts for both WEAPONS
     * and MINING, and TRIDENT for both WEAPONS and RANGED. The switch has no default, so adding a
     * ToolCategory value fails to compile until it gets a case.
     */
    private static boolean supportsCategory(final ToolCategory category, final Material material) {
        final var name = material.name();
        return switch (category) {
            case WEAPONS -> name.endsWith("_SWORD") || name.endsWith("_AXE")
                    || material == Material.MACE || material == Material.TRIDENT;
            case MINING -> name.endsWith("_PICKAXE") || name.endsWith("_AXE")
                    || name.endsWith("_SHOVEL") || name.endsWith("_HOE") || material == Material.SHEARS;
            case RANGED -> material == Material.BOW || material == Material.CROSSBOW
                    || material == Material.TRIDENT;
            case ARMOR -> name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
                    || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS") || material == Material.TURTLE_HELMET;
            case UTILITY -> material == Material.FISHING_ROD || material == Material.COMPASS
                    || material == Material.SHIELD || material == Material.ELYTRA;
        };
    }
}
