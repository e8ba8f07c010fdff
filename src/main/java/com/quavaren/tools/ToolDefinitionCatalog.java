/*
 * Builds the fixed set of tool definitions once, at class initialization, and indexes them by id
 * and by legacy value. standard() returns that single shared instance, and find and
 * findLegacyPersistentValue are the two lookups the resolver uses. The constructor rejects
 * duplicate ids and duplicate legacy values, so each key maps to one definition. Plain tools use
 * their display name as the legacy value. Ability tools take it from an explicit argument that may
 * be null.
 */
package com.quavaren.tools;

import com.quavaren.libs.common.tool.ToolAbilityId;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.Material;

/** Complete, immutable catalog of the current obtainable QuavaRen tool set. */
public final class ToolDefinitionCatalog {
    /**
     * A compile-time constant, so its value is already set when STANDARD below is initialized.
     * Every tool built by ability() gets this version.
     */
    private static final int CURRENT_ABILITY_VERSION = 1;
    /**
     * The order here becomes the order of definitions(). The lightning sword passes a null legacy
     * value, so it has no legacy key and resolves only by its canonical id. Every other entry's
     * legacy key equals its display name, and these keys must all differ or construction throws.
     */
    private static final ToolDefinitionCatalog STANDARD = new ToolDefinitionCatalog(List.of(
            plain("wolf-sword", Material.NETHERITE_SWORD, "&c&lWOLF SWORD",
                    "&7A legendary wolf-forged blade"),
            ability("wolf-lightning-sword", Material.NETHERITE_SWORD,
                    "&e&lLIGHTNING WOLF SWORD",
                    "&7Calls a harmless flash and deals bonus damage",
                    ToolAbilityId.LIGHTNING_STRIKE, 1, null),
            ability("wolf-pickaxe-3x3", Material.NETHERITE_PICKAXE,
                    "&d&lWOLF PICKAXE &7(3x3)", "&d&lVein Miner: &7Breaks a 3x3 plane",
                    ToolAbilityId.AREA_MINE, 3, "&d&lWOLF PICKAXE &7(3x3)"),
            ability("wolf-pickaxe-4x4", Material.NETHERITE_PICKAXE,
                    "&6&lWOLF PICKAXE &7(4x4)", "&d&lVein Miner: &7Breaks a 4x4 plane",
                    ToolAbilityId.AREA_MINE, 4, "&6&lWOLF PICKAXE &7(4x4)"),
            ability("wolf-pickaxe-5x5", Material.NETHERITE_PICKAXE,
                    "&e&lWOLF PICKAXE &7(5x5)", "&d&lVein Miner: &7Breaks a 5x5 plane",
                    ToolAbilityId.AREA_MINE, 5, "&e&lWOLF PICKAXE &7(5x5)"),
            ability("wolf-pickaxe-6x6", Material.NETHERITE_PICKAXE,
                    "&c&lWOLF PICKAXE &4(6x6)", "&d&lVein Miner: &7Breaks a 6x6 plane",
                    ToolAbilityId.AREA_MINE, 6, "&c&lWOLF PICKAXE &4(6x6)"),
            ability("wolf-axe", Material.NETHERITE_AXE, "&c&lWOLF AXE &7(Tree Feller)",
                    "&d&lTree Feller: &7Fells connected logs", ToolAbilityId.TREE_FELLER,
                    1, "&c&lWOLF AXE &7(Tree Feller)"),
            plain("wolf-shovel", Material.NETHERITE_SHOVEL, "&a&lWOLF SHOVEL",
                    "&7A legendary wolf-forged shovel"),
            plain("wolf-bow", Material.BOW, "&b&lWOLF BOW",
                    "&7A legendary wolf-forged bow"),
            plain("wolf-crossbow", Material.CROSSBOW, "&b&lWOLF CROSSBOW",
                    "&7A wolf-forged crossbow"),
            plain("wolf-trident", Material.TRIDENT, "&3&lWOLF TRIDENT",
                    "&7A wolf-forged trident — melee and ranged"),
            plain("wolf-hammer", Material.NETHERITE_HOE, "&8&lWOLF HAMMER",
                    "&7A wolf-forged war hammer"),
            ability("wolf-scythe", Material.NETHERITE_AXE, "&5&lWOLF SCYTHE",
                    "&7Sweeps nearby targets through normal damage events",
                    ToolAbilityId.SWEEP, 1, "&5&lWOLF SCYTHE"),
            plain("wolf-fishing-rod", Material.FISHING_ROD, "&3&lWOLF FISHING ROD",
                    "&7Catches rare loot from the deep"),
            plain("wolf-shears", Material.SHEARS, "&f&lWOLF SHEARS",
                    "&7Wolf-forged precision shears"),
            plain("wolf-shield", Material.SHIELD, "&7&lWOLF SHIELD",
                    "&7A wolf-reinforced shield")));

    /**
     * Unmodifiable and in input order, copied from byId's values.
     */
    private final List<ToolDefinition> definitions;
    private final Map<String, ToolDefinition> byId;
    /**
     * Holds only the definitions whose legacy value is present.
     */
    private final Map<String, ToolDefinition> byLegacyPersistentValue;

    private ToolDefinitionCatalog(List<ToolDefinition> definitions) {
        Objects.requireNonNull(definitions, "definitions");
        // LinkedHashMap keeps input order, so definitions() lists the tools as they were passed.
        LinkedHashMap<String, ToolDefinition> byId = new LinkedHashMap<>();
        LinkedHashMap<String, ToolDefinition> byLegacyPersistentValue = new LinkedHashMap<>();
        for (ToolDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            // putIfAbsent returns the earlier entry when an id repeats, so the second definition
            // with that id throws instead of replacing the first.
            if (byId.putIfAbsent(definition.id(), definition) != null) {
                throw new IllegalArgumentException("Duplicate tool ID: " + definition.id());
            }
            definition.legacyPersistentValue().ifPresent(value -> {
                // The exception thrown inside the lambda propagates out of ifPresent and the loop,
                // which aborts construction.
                if (byLegacyPersistentValue.putIfAbsent(value, definition) != null) {
                    throw new IllegalArgumentException("Duplicate legacy tool identity: " + value);
                }
            });
        }
        // Duplicates have already thrown, so this list holds each input definition once.
        this.definitions = List.copyOf(byId.values());
        // The maps are wrapped rather than copied. The only other references are these local
        // variables, which go out of scope when the constructor returns.
        this.byId = Collections.unmodifiableMap(byId);
        this.byLegacyPersistentValue = Collections.unmodifiableMap(byLegacyPersistentValue);
    }

    public static ToolDefinitionCatalog standard() {
        return STANDARD;
    }

    public List<ToolDefinition> definitions() {
        return definitions;
    }

    public Optional<ToolDefinition> find(String id) {
        // LinkedHashMap.get(null) returns null, so a null id yields empty instead of throwing.
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<ToolDefinition> findLegacyPersistentValue(String value) {
        // Also empty for a null value, which is how the resolver's legacy path ends for items with
        // no tool-type tag.
        return Optional.ofNullable(byLegacyPersistentValue.get(value));
    }

    private static ToolDefinition plain(String id, Material material, String displayName,
                                        String description) {
        // The display name doubles as the legacy value, so a plain tool can be matched by that
        // stored string.
        return new ToolDefinition(id, material, displayName, description,
                Optional.empty(), 0, 0, Optional.of(displayName));
    }

    private static ToolDefinition ability(String id, Material material, String displayName,
                                          String description, ToolAbilityId ability,
                                          int abilityLevel, String legacyPersistentValue) {
        // A null legacyPersistentValue becomes Optional.empty() instead of failing the record's
        // non-null check.
        return new ToolDefinition(id, material, displayName, description, Optional.of(ability),
                CURRENT_ABILITY_VERSION, abilityLevel, Optional.ofNullable(legacyPersistentValue));
    }
}
