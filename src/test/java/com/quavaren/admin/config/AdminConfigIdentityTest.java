/*
 * Checks AdminConfigIdentity.requireCanonical from both sides. Every ID and path declared by the
 * admin catalogs and the standard tool catalog must pass. A set of null, blank and malformed
 * values must each be refused with IllegalArgumentException.
 */
package com.quavaren.admin.config;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavaren.libs.common.tool.ToolDefinitionCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AdminConfigIdentityTest {

    @Test
    void acceptsEveryCatalogIdAndPath() {
        List<String> values = new ArrayList<>();
        // Each setting adds both its stable ID and its config path, so a bad path fails the test
        // even when the ID is fine.
        AdminConfigCatalog.settings().forEach(setting -> values.addAll(List.of(setting.stableId(), setting.configPath())));
        AdminConfigCatalog.enchantmentGroups().forEach(group ->
                values.addAll(List.of(group.stableId(), group.toolId(), group.configPath())));
        ToolDefinitionCatalog.standard().definitions().forEach(tool -> values.add(tool.id()));

        // The value itself is the failure message, so a report names the offending entry.
        values.forEach(value -> assertDoesNotThrow(() -> AdminConfigIdentity.requireCanonical(value, "value"), value));
    }

    @Test
    void refusesNullBlankAndNonCanonicalValues() {
        // Arrays.asList is used because List.of refuses null elements. The trailing newline is
        // refused because matches() must consume the whole input.
        for (String value : Arrays.asList(null, "", "  ", "Shop.cost", "shop..cost", ".shop", "shop.",
                "shop cost", "wolf--sword", "-wolf", "shop.cost_", "afk.radius\n")) {
            assertThrows(IllegalArgumentException.class, () -> AdminConfigIdentity.requireCanonical(value, "value"),
                    String.valueOf(value));
        }
    }
}
