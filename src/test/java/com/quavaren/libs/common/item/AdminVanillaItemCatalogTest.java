/*
 * Checks AdminVanillaItemCatalog.search by category and by text. Each category must list one named
 * item and leave out one from another category. ALL with an empty query must hold items from every
 * category but not AIR. A query matches any part of a name regardless of case.
 */
package com.quavaren.libs.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AdminVanillaItemCatalogTest {

    @Test
    void eachItemListsUnderItsOneCategoryAndAll() {
        assertListed(AdminItemCategory.WEAPONS, "DIAMOND_SWORD", "DIAMOND_PICKAXE");
        assertListed(AdminItemCategory.ARMOR, "DIAMOND_HELMET", "DIAMOND_SWORD");
        assertListed(AdminItemCategory.TOOLS, "DIAMOND_PICKAXE", "STONE");
        assertListed(AdminItemCategory.FOOD, "GOLDEN_APPLE", "STONE");
        assertListed(AdminItemCategory.BLOCKS, "STONE", "GOLDEN_APPLE");
        assertListed(AdminItemCategory.MISC, "PAPER", "STONE");
        List<String> all = AdminVanillaItemCatalog.search(AdminItemCategory.ALL, "");
        assertTrue(all.containsAll(List.of("DIAMOND_SWORD", "GOLDEN_APPLE", "STONE", "PAPER")));
        assertFalse(all.contains("AIR"));
    }

    @Test
    void queryMatchesPartOfTheNameIgnoringCaseSorted() {
        // Both names contain golden_ap once case is ignored, and ENCHANTED_GOLDEN_APPLE comes
        // first because it sorts before GOLDEN_APPLE.
        assertEquals(List.of("ENCHANTED_GOLDEN_APPLE", "GOLDEN_APPLE"),
                AdminVanillaItemCatalog.search(AdminItemCategory.FOOD, "golden_Ap"));
        // The same text finds nothing under BLOCKS, so the category still filters a matching
        // query.
        assertEquals(List.of(), AdminVanillaItemCatalog.search(AdminItemCategory.BLOCKS, "golden_ap"));
    }

    private static void assertListed(AdminItemCategory category, String listed, String elsewhere) {
        List<String> items = AdminVanillaItemCatalog.search(category, "");
        assertTrue(items.contains(listed), category + " lists " + listed);
        assertFalse(items.contains(elsewhere), category + " omits " + elsewhere);
    }
}
