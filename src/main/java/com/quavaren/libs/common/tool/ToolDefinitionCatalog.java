/*
 * Holds the built-in tool presets and indexes them by canonical ID and by legacy persistent value,
 * the string matched against an item's legacy tool-type tag. The shared STANDARD instance is
 * assembled at class load from the plain() and ability() helpers, which derive each preset's
 * category from its ID and material. The private constructor rejects duplicate IDs and duplicate
 * legacy values and freezes both indexes, so a catalog never changes after construction.
 * withCustomDefinitions() is the only way to add entries: it validates the extra custom
 * definitions and returns a new catalog, leaving the receiver untouched.
 */
package com.quavaren.libs.common.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.Material;

/** Immutable catalog preserving legacy identities while adding canonical IDs. */
public final class ToolDefinitionCatalog {

    /**
     * Written as the ability version of every ability preset and of custom tools from
     * ToolDefinition.custom(), which is why it is package-private. Stored tags must carry this
     * exact version for canonical resolution to succeed.
     */
    static final int CURRENT_ABILITY_VERSION = 1;

    /**
     * Built during class initialization, so a preset that breaks a ToolDefinition rule or repeats
     * an ID or legacy value makes initialization fail with an ExceptionInInitializerError. Plain
     * presets reuse their display name as legacy value. Ability presets pass either an explicit
     * legacy value or null, and null leaves a preset such as wolf-frost-sword reachable only by
     * canonical ID. The four area-mining pickaxes share one ability and differ only in level, 3 to
     * 6, matching the side length in their names.
     */
    private static final ToolDefinitionCatalog STANDARD = new ToolDefinitionCatalog(List.of(
            plain("wolf-sword", Material.NETHERITE_SWORD, "&c&lWOLF SWORD",
                    "&7A legendary wolf-forged blade"),
            ability("wolf-lightning-sword", Material.NETHERITE_SWORD,
                    "&e&lLIGHTNING WOLF SWORD", "&7Calls a harmless flash and deals bonus damage",
                    ToolAbilityId.LIGHTNING_STRIKE, 1, null),
            ability("wolf-frost-sword", Material.NETHERITE_SWORD,
                    "&b&lFROSTBITE WOLF SWORD", "&7Slows enemies struck by the blade",
                    ToolAbilityId.FROST, 1, null),
            ability("wolf-gale-sword", Material.NETHERITE_SWORD,
                    "&f&lGALE WOLF SWORD", "&7Pushes struck enemies back with wind",
                    ToolAbilityId.GALE_STRIKE, 1, null),
            plain("wolf-pickaxe", Material.NETHERITE_PICKAXE,
                    "&b&lWOLF PICKAXE", "&7A legendary wolf-forged pickaxe"),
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
            ability("wolf-axe", Material.NETHERITE_AXE,
                    "&c&lWOLF AXE &7(Tree Feller)", "&d&lTree Feller: &7Fells connected logs",
                    ToolAbilityId.TREE_FELLER, 1, "&c&lWOLF AXE &7(Tree Feller)"),
            plain("wolf-shovel", Material.NETHERITE_SHOVEL,
                    "&a&lWOLF SHOVEL", "&7A legendary wolf-forged shovel"),
            plain("wolf-bow", Material.BOW, "&b&lWOLF BOW", "&7A legendary wolf-forged bow"),
            ability("wolf-thunder-bow", Material.BOW, "&e&lTHUNDER WOLF BOW",
                    "&7Calls lightning where an arrow strikes", ToolAbilityId.LIGHTNING_STRIKE, 1, null),
            ability("wolf-frost-bow", Material.BOW, "&b&lFROST WOLF BOW",
                    "&7Slows enemies struck by an arrow", ToolAbilityId.FROST, 1, null),
            ability("wolf-wind-bow", Material.BOW, "&f&lWIND WOLF BOW",
                    "&7Pushes enemies struck by an arrow", ToolAbilityId.GALE_STRIKE, 1, null),
            ability("wolf-hunter-bow", Material.BOW, "&6&lHUNTER WOLF BOW",
                    "&7Marks struck enemies so they glow briefly", ToolAbilityId.HUNTERS_MARK, 1, null),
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
                    "&7A wolf-reinforced shield"),
            ability("wolf-gravity-boots", Material.NETHERITE_BOOTS, "&d&lGRAVITY WOLF BOOTS",
                    "&7Softens long falls with a controlled glide",
                    ToolAbilityId.GRAVITY_GLIDE, 1, null),
            ability("wolf-miners-helmet", Material.NETHERITE_HELMET, "&e&lMINER'S WOLF HELMET",
                    "&7Improves visibility while worn", ToolAbilityId.MINERS_VISION, 1, null),
            ability("wolf-tidal-helmet", Material.TURTLE_HELMET, "&3&lTIDAL WOLF CROWN",
                    "&7Allows comfortable breathing underwater", ToolAbilityId.TIDAL_CROWN, 1, null),
            ability("wolf-guardian-chestplate", Material.NETHERITE_CHESTPLATE,
                    "&9&lGUARDIAN WOLF CHESTPLATE", "&7Protects its wearer when health becomes low",
                    ToolAbilityId.GUARDIAN_HEART, 1, null),
            ability("wolf-prowler-leggings", Material.NETHERITE_LEGGINGS,
                    "&5&lPROWLER WOLF LEGGINGS", "&7Provides a small movement boost while worn",
                    ToolAbilityId.PROWLER_SPEED, 1, null),
            ability("wolf-vein-pickaxe", Material.NETHERITE_PICKAXE,
                    "&6&lVEIN WOLF PICKAXE", "&7Breaks a bounded vein of matching ore",
                    ToolAbilityId.VEIN_MINE, 1, null)
    ));

    /**
     * Same order as the list given to the constructor, since it is copied from an
     * insertion-ordered map.
     */
    private final List<ToolDefinition> definitions;
    /**
     * Canonical ID to definition, as a read-only view over the map built in the constructor.
     */
    private final Map<String, ToolDefinition> byId;
    /**
     * Legacy persistent value to definition; definitions without a legacy value have no entry
     * here.
     */
    private final Map<String, ToolDefinition> byLegacyPersistentValue;

    private ToolDefinitionCatalog(List<ToolDefinition> definitions) {
        Objects.requireNonNull(definitions, "definitions");
        // LinkedHashMap keeps input order, which definitions() then exposes.
        LinkedHashMap<String, ToolDefinition> ids = new LinkedHashMap<>();
        LinkedHashMap<String, ToolDefinition> legacy = new LinkedHashMap<>();
        for (ToolDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            // putIfAbsent returns the earlier entry on a clash, so a repeated ID throws and the
            // first occurrence is never overwritten.
            if (ids.putIfAbsent(definition.id(), definition) != null) {
                throw new IllegalArgumentException("Duplicate tool ID: " + definition.id());
            }
            // Legacy values share one namespace across all definitions, so two plain presets with
            // the same display name would collide here.
            definition.legacyPersistentValue().ifPresent(value -> {
                if (legacy.putIfAbsent(value, definition) != null) {
                    throw new IllegalArgumentException("Duplicate legacy tool identity: " + value);
                }
            });
        }
        // List.copyOf gives an unmodifiable list; the maps are wrapped rather than copied, but no
        // other reference to them leaves the constructor.
        this.definitions = List.copyOf(ids.values());
        this.byId = Collections.unmodifiableMap(ids);
        this.byLegacyPersistentValue = Collections.unmodifiableMap(legacy);
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static ToolDefinitionCatalog standard() {
        return STANDARD;
    }

    public List<ToolDefinition> definitions() {
        return definitions;
    }

    /**
     * Empty when no definition has this canonical ID.
     */
    public Optional<ToolDefinition> find(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    /**
     * Presets without a legacy value can never be found through this lookup.
     */
    public Optional<ToolDefinition> findLegacyPersistentValue(String value) {
        return Optional.ofNullable(byLegacyPersistentValue.get(value));
    }

    /**
     * The new catalog lists this catalog's definitions first, in their order, followed by the
     * custom ones in the order given.
     */
    public ToolDefinitionCatalog withCustomDefinitions(List<ToolDefinition> customDefinitions) {
        Objects.requireNonNull(customDefinitions, "customDefinitions");
        ArrayList<ToolDefinition> merged = new ArrayList<>(definitions);
        for (ToolDefinition definition : customDefinitions) {
            Objects.requireNonNull(definition, "definition");
            // ToolDefinition's constructor makes these two conditions equivalent, so this rejects
            // exactly the protected presets.
            if (definition.protectedPreset() || definition.itemTemplate().isEmpty()) {
                throw new IllegalArgumentException("Only custom Wolf item definitions can be merged");
            }
            // Checked against this catalog only; repeated IDs within the custom list itself, and
            // clashing legacy values, are caught when the new catalog's constructor runs. Customs
            // already merged into this catalog count as existing IDs, so merging the same custom
            // twice fails here.
            if (byId.containsKey(definition.id())) {
                throw new IllegalArgumentException("Custom Wolf item cannot replace protected ID: "
                        + definition.id());
            }
            merged.add(definition);
        }
        return new ToolDefinitionCatalog(merged);
    }

    /**
     * A preset with no ability and zero ability metadata whose display name doubles as its legacy
     * value; for example, wolf-bow resolves from the legacy string "&b&lWOLF BOW".
     */
    private static ToolDefinition plain(
            String id, Material material, String displayName, String description
    ) {
        return new ToolDefinition(
                id, material, displayName, description, category(id, material),
                Optional.empty(), 0, 0, Optional.of(displayName)
        );
    }

    /**
     * An ability preset at the current ability version; a null legacyPersistentValue becomes an
     * empty Optional.
     */
    private static ToolDefinition ability(
            String id,
            Material material,
            String displayName,
            String description,
            ToolAbilityId ability,
            int abilityLevel,
            String legacyPersistentValue
    ) {
        return new ToolDefinition(
                id, material, displayName, description, category(id, material),
                Optional.of(ability), CURRENT_ABILITY_VERSION, abilityLevel,
                Optional.ofNullable(legacyPersistentValue)
        );
    }

    /**
     * Picks a category through checks whose order matters; only the preset helpers call it, as
     * custom definitions bring their own category.
     */
    private static ToolCategory category(String id, Material material) {
        String materialName = material.name();
        // Armor is matched first, by name suffix, so TURTLE_HELMET and NETHERITE_BOOTS become
        // ARMOR whatever the ID.
        if (materialName.endsWith("_HELMET") || materialName.endsWith("_CHESTPLATE")
                || materialName.endsWith("_LEGGINGS") || materialName.endsWith("_BOOTS")) {
            return ToolCategory.ARMOR;
        }
        // Weapon IDs are listed explicitly and checked before materials, so wolf-scythe on
        // NETHERITE_AXE is WEAPONS rather than MINING, and wolf-hammer on NETHERITE_HOE is WEAPONS
        // rather than UTILITY.
        if (id.equals("wolf-sword") || id.equals("wolf-lightning-sword")
                || id.equals("wolf-frost-sword") || id.equals("wolf-gale-sword")
                || id.equals("wolf-hammer") || id.equals("wolf-scythe")) {
            return ToolCategory.WEAPONS;
        }
        if (material == Material.BOW || material == Material.CROSSBOW || material == Material.TRIDENT) {
            return ToolCategory.RANGED;
        }
        if (material == Material.NETHERITE_PICKAXE || material == Material.NETHERITE_AXE
                || material == Material.NETHERITE_SHOVEL) {
            return ToolCategory.MINING;
        }
        // Everything left, such as the fishing rod, shears and shield, falls into UTILITY.
        return ToolCategory.UTILITY;
    }
}
