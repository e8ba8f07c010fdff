/*
 * Contract for creating tool items by id with an expiry in days, and for reading and saving custom
 * tool definitions as plain maps.
 */
package com.quavaren.api;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public interface WolfToolProvider {
    int apiVersion();

    ItemStack createTool(String toolId, int expireDays);

    List<Map<String, Object>> customDefinitions();

    void saveCustomTool(Map<String, ?> encodedDefinition) throws IOException;
}
