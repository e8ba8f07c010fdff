/*
 * Checks the public tool API that another plugin reaches through the running plugin instance. It
 * creates a built-in tool with an expiry and rejects zero days. It saves a custom tool to
 * custom-tools.yml and rejects a definition that reuses a built-in id. A second session on the
 * same root must load the saved custom tool.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.api.WolfToolProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18: another plugin creates wolf tools and saves a custom one through getWolfToolProvider(). */
class ToolApiJobTest {

    @Test
    void anotherPluginCreatesAndSavesTools(@TempDir Path root) throws Exception {
        // A mutable map is used so its id can be changed later to try a clashing save.
        Map<String, Object> axe = new HashMap<>(Map.of("id", "custom-api-axe", "display-name", "&aAPI Axe",
                "description", "&7Fells trees", "category", "MINING", "ability", "tree-feller", "ability-level", 1,
                "item", Map.of("type", "ITEM", "item-version", 1, "item", Map.of("material", "IRON_AXE", "amount", 1))));
        try (StandInSession session = new StandInSession(root)) {
            WolfToolProvider tools = QuavaRenPlugin.getInstance().getWolfToolProvider();
            assertEquals(1, tools.apiVersion());
            ItemStack sword = tools.createTool("wolf-sword", 3);
            // The item lore holds § colour codes, where chat output shows &.
            assertTrue(sword.getItemMeta().getLore().contains("§7Expires in: §e3 days"));
            assertThrows(IllegalArgumentException.class, () -> tools.createTool("wolf-sword", 0));

            tools.saveCustomTool(axe);
            assertTrue(Files.readString(session.dataFolder().resolve("custom-tools.yml")).contains("id: custom-api-axe"));
            // The saved definition comes back equal to the map that was passed in.
            assertEquals(List.of(axe), tools.customDefinitions());
            assertEquals(Material.IRON_AXE, tools.createTool("custom-api-axe", 1).getType());
            // wolf-axe is a built-in tool id, so saving under it must throw.
            axe.put("id", "wolf-axe");
            assertThrows(IllegalArgumentException.class, () -> tools.saveCustomTool(axe));
        }
        try (StandInSession restarted = new StandInSession(root)) {
            // The restarted server reads custom-tools.yml, so the tool saved before is still
            // listed.
            assertEquals("custom-api-axe", QuavaRenPlugin.getInstance().getWolfToolProvider().customDefinitions().get(0).get("id"));
        }
    }
}
