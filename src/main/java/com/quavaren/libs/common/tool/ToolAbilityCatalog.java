/*
 * Holds one fixed definition for each ability id, built once at class load into an unmodifiable
 * enum-keyed map, and answers lookups and compatibility questions against it. Both compatible and
 * supports accept an ability only when its category set contains the given category and its
 * equipment requirement accepts the material. The map is never modified after load.
 */
package com.quavaren.libs.common.tool;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;

public final class ToolAbilityCatalog {

    /**
     * Built during static initialization; the EnumMap iterates in enum declaration order rather
     * than insertion order, so compatible returns VEIN_MINE last even though it is added third.
     */
    private static final Map<ToolAbilityId, ToolAbilityDefinition> DEFINITIONS = createDefinitions();

    private ToolAbilityCatalog() {
    }

    /**
     * Throws instead of returning null for a missing entry; every ToolAbilityId constant currently
     * has an add call, so this fires only if a constant is added to the enum without one.
     */
    public static ToolAbilityDefinition definition(ToolAbilityId id) {
        ToolAbilityDefinition definition = DEFINITIONS.get(Objects.requireNonNull(id, "id"));
        if (definition == null) {
            throw new IllegalArgumentException("Unknown Wolf ability: " + id);
        }
        return definition;
    }

    /**
     * Returns an unmodifiable list in enum order. For example, RANGED can match only lightning,
     * frost, gale strike and hunter's mark, each still subject to its requirement accepting the
     * material.
     */
    public static List<ToolAbilityDefinition> compatible(ToolCategory category, Material material) {
        Objects.requireNonNull(category, "category");
        Objects.requireNonNull(material, "material");
        return DEFINITIONS.values()
                .stream()
                .filter(definition -> definition.categories().contains(category))
                .filter(definition -> definition.equipmentRequirement().supports(material))
                .toList();
    }

    /**
     * Goes through definition, so an id with no entry throws rather than yielding false.
     */
    public static boolean supports(ToolAbilityId id, ToolCategory category, Material material) {
        ToolAbilityDefinition definition = definition(id);
        return definition.categories().contains(category)
                && definition.equipmentRequirement().supports(material);
    }

    /**
     * Armor abilities are narrowed by slot through their requirement, while mining and weapon
     * abilities rely only on the category set.
     */
    private static Map<ToolAbilityId, ToolAbilityDefinition> createDefinitions() {
        EnumMap<ToolAbilityId, ToolAbilityDefinition> values = new EnumMap<>(ToolAbilityId.class);

        add(values, ToolAbilityId.AREA_MINE, "Excavator", "Breaks a bounded mining plane",
            Set.of(ToolCategory.MINING), ToolEquipmentRequirement.ANY);
        add(values, ToolAbilityId.TREE_FELLER, "Tree Feller", "Fells connected logs",
            Set.of(ToolCategory.MINING), ToolEquipmentRequirement.ANY);
        add(values, ToolAbilityId.VEIN_MINE, "Vein Miner", "Breaks connected matching ore",
                Set.of(ToolCategory.MINING), ToolEquipmentRequirement.ANY);

        add(values, ToolAbilityId.SWEEP, "Sweep", "Damages a few nearby targets",
            Set.of(ToolCategory.WEAPONS), ToolEquipmentRequirement.ANY);
        add(values, ToolAbilityId.LIGHTNING_STRIKE, "Lightning", "Strikes melee or ranged targets",
            Set.of(ToolCategory.WEAPONS, ToolCategory.RANGED), ToolEquipmentRequirement.ANY);
        add(values, ToolAbilityId.FROST, "Frostbite", "Slows melee or ranged targets",
            Set.of(ToolCategory.WEAPONS, ToolCategory.RANGED), ToolEquipmentRequirement.ANY);
        add(values, ToolAbilityId.GALE_STRIKE, "Gale Strike", "Pushes melee or ranged targets",
            Set.of(ToolCategory.WEAPONS, ToolCategory.RANGED), ToolEquipmentRequirement.ANY);
        add(values, ToolAbilityId.HUNTERS_MARK, "Hunter's Mark", "Makes struck targets glow",
            Set.of(ToolCategory.WEAPONS, ToolCategory.RANGED), ToolEquipmentRequirement.ANY);

        add(values, ToolAbilityId.GRAVITY_GLIDE, "Gravity Glide", "Softens descent while boots are worn",
            Set.of(ToolCategory.ARMOR), ToolEquipmentRequirement.BOOTS);
        add(values, ToolAbilityId.MINERS_VISION, "Miner's Vision", "Provides night vision while worn",
            Set.of(ToolCategory.ARMOR), ToolEquipmentRequirement.HELMET);
        add(values, ToolAbilityId.TIDAL_CROWN, "Tidal Crown", "Provides water breathing while worn",
            Set.of(ToolCategory.ARMOR), ToolEquipmentRequirement.HELMET);
        add(values, ToolAbilityId.GUARDIAN_HEART, "Guardian Heart", "Protects the wearer at low health",
            Set.of(ToolCategory.ARMOR), ToolEquipmentRequirement.CHESTPLATE);
        add(values, ToolAbilityId.PROWLER_SPEED, "Prowler Leggings", "Provides speed while worn",
            Set.of(ToolCategory.ARMOR), ToolEquipmentRequirement.LEGGINGS);

        // The wrapper stops the shared map from being changed after class initialization.
        return Collections.unmodifiableMap(values);
    }

    private static void add(
            Map<ToolAbilityId, ToolAbilityDefinition> destination,
            ToolAbilityId id,
            String name,
            String description,
            Set<ToolCategory> categories,
            ToolEquipmentRequirement equipmentRequirement
    ) {
        // The definition constructor validates the text and copies the category set. A second add
        // for the same id would replace the earlier entry.
        destination.put(id, new ToolAbilityDefinition(id, name, description, categories, equipmentRequirement));
    }
}
