/*
 * Implements WolfToolProvider by delegating to ToolManager. It creates tool items by id, lists
 * custom tool definitions encoded as plain maps through CustomToolDefinitionCodec, and decodes a
 * map back into a definition before saving it.
 */
package com.quavaren.api;

import com.quavaren.libs.common.tool.CustomToolDefinitionCodec;
import com.quavaren.libs.common.tool.ToolDefinition;
import com.quavaren.managers.ToolManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;

public final class QuavaRenToolProvider implements WolfToolProvider {
    private final ToolManager tools;

    public QuavaRenToolProvider(ToolManager tools) {
        this.tools = Objects.requireNonNull(tools, "tools");
    }

    @Override
    public int apiVersion() {
        return 1;
    }

    @Override
    public ItemStack createTool(String toolId, int expireDays) {
        // A null from ToolManager becomes an IllegalArgumentException, so callers of createTool
        // never receive null.
        ItemStack item = tools.createTool(toolId, expireDays);
        if (item == null) {
            throw new IllegalArgumentException("Unknown or invalid Wolf tool reward");
        }
        return item;
    }

    @Override
    public List<Map<String, Object>> customDefinitions() {
        // Protected presets are left out, so only the non-protected definitions are exposed for
        // editing.
        return tools.getToolDefinitions().stream()
                .filter(definition -> !definition.protectedPreset())
                .map(CustomToolDefinitionCodec::encode)
                .toList();
    }

    @Override
    public void saveCustomTool(Map<String, ?> encodedDefinition) throws IOException {
        // The map is decoded before anything is saved. A checked IOException from the save reaches
        // the caller.
        ToolDefinition definition = CustomToolDefinitionCodec.decode(encodedDefinition);
        tools.saveCustomTool(definition);
    }
}
