/*
 * Ties an enchantment group's stable ID and config path to its tool ID. For a tool ID t, the
 * constructor accepts only the stableId "tool-enchantment.t" (singular) and the configPath
 * "tool-enchantments.t" (plural).
 */
package com.quavaren.admin.config;

/** Identity of a tool's enchantment group, derived from its canonical tool ID. */
public record AdminToolEnchantGroup(String stableId, String toolId, String configPath) {

    public AdminToolEnchantGroup {
        AdminConfigIdentity.requireCanonical(toolId, "toolId");
        if (!("tool-enchantment." + toolId).equals(stableId)) {
            throw new IllegalArgumentException("Enchant stableId must match its canonical tool ID");
        }
        if (!("tool-enchantments." + toolId).equals(configPath)) {
            throw new IllegalArgumentException("Enchant configPath must match its canonical tool ID");
        }
    }
}
