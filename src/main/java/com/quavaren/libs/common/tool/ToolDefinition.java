/*
 * Validates one tool's identity, look and ability metadata when the record is built, so every
 * instance that exists already meets the rules below. Built-in presets come through the
 * nine-argument constructor with no item template and the protected flag set. Custom tools come
 * through custom(), which takes the material from an item template and checks ability
 * compatibility first. abilityId() exposes the ability's persistent ID for tag encoding and
 * identity matching.
 */
package com.quavaren.libs.common.tool;

import com.quavaren.rewards.ItemRewardDefinition;

import java.util.Objects;
import java.util.Optional;

import org.bukkit.Material;

public record ToolDefinition(
        String id,
        Material material,
        String displayName,
        String description,
        ToolCategory category,
        Optional<ToolAbilityId> ability,
        int abilityVersion,
        int abilityLevel,
        Optional<String> legacyPersistentValue,
        Optional<ItemRewardDefinition> itemTemplate,
        boolean protectedPreset
) {

    public ToolDefinition {
        // The ID must be lower-case letters and digits in hyphen-separated runs:
        // "wolf-pickaxe-3x3" passes, while "Wolf-Sword", "wolf--sword" and "-wolf" are rejected.
        if (id == null || !id.matches("[a-z0-9]+(?:-[a-z0-9]+)*")) {
            throw new IllegalArgumentException("Tool ID must be a canonical lower-case identifier");
        }
        // Must run before the air check and the template check, both of which read material.
        Objects.requireNonNull(material, "material");
        if (material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR) {
            throw new IllegalArgumentException("Tool material cannot be air");
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Tool display name cannot be blank");
        }
        if (description == null || description.isBlank()) {
            throw new IllegalArgumentException("Tool description cannot be blank");
        }
        Objects.requireNonNull(category, "category");
        // The Optionals themselves are required; absence is expressed by an empty Optional, never
        // by null.
        ability = Objects.requireNonNull(ability, "ability");
        legacyPersistentValue = Objects.requireNonNull(legacyPersistentValue, "legacyPersistentValue");
        itemTemplate = Objects.requireNonNull(itemTemplate, "itemTemplate");
        // Ability metadata is all-or-nothing: with an ability, both version and level must be at
        // least 1 (for example version 1, level 3), and without one, both must be exactly 0.
        if (ability.isPresent()) {
            if (abilityVersion < 1 || abilityLevel < 1) {
                throw new IllegalArgumentException("Ability version and level must be positive");
            }
        } else if (abilityVersion != 0 || abilityLevel != 0) {
            throw new IllegalArgumentException("Tools without an ability cannot declare ability metadata");
        }
        // An empty Optional means no legacy identity; a present but blank value is refused.
        legacyPersistentValue.ifPresent(value -> {
            if (value.isBlank()) throw new IllegalArgumentException("Legacy persistent value cannot be blank");
        });
        itemTemplate.ifPresent(template -> {
            // The template's material is compared as a string against the enum constant's name, so
            // template material "NETHERITE_PICKAXE" matches Material.NETHERITE_PICKAXE; the amount
            // must be exactly 1.
            if (!template.material().equals(material.name()) || template.amount() != 1) {
                throw new IllegalArgumentException(
                        "Custom Wolf item templates must match the material and have amount one");
            }
        });
        // Exactly one of the two must hold: a protected preset has no template, and a definition
        // with a template is not protected, so true/true and false/false both throw.
        if (protectedPreset == itemTemplate.isPresent()) {
            throw new IllegalArgumentException("Protected presets and custom item templates are mutually exclusive");
        }
    }

    /**
     * Used for built-in presets: fills in an empty item template and marks the definition as
     * protected.
     */
    public ToolDefinition(
            String id,
            Material material,
            String displayName,
            String description,
            ToolCategory category,
            Optional<ToolAbilityId> ability,
            int abilityVersion,
            int abilityLevel,
            Optional<String> legacyPersistentValue
    ) {
        this(
                id,
                material,
                displayName,
                description,
                category,
                ability,
                abilityVersion,
                abilityLevel,
                legacyPersistentValue,
                Optional.empty(),
                true
        );
    }

    /**
     * Builds a non-protected custom definition at the catalog's current ability version (1) with
     * no legacy identity, so such a tool can only resolve through its canonical ID.
     */
    public static ToolDefinition custom(
            String id,
            String displayName,
            String description,
            ToolCategory category,
            ToolAbilityId ability,
            int abilityLevel,
            ItemRewardDefinition itemTemplate
    ) {
        Objects.requireNonNull(itemTemplate, "itemTemplate");
        // valueOf throws IllegalArgumentException when the template names no Material constant,
        // before any compatibility check runs.
        Material material = Material.valueOf(itemTemplate.material());
        // Compatibility of ability, category and material is decided by ToolAbilityCatalog; a
        // false result rejects the definition here rather than in the constructor.
        if (!ToolAbilityCatalog.supports(ability, category, material)) {
            throw new IllegalArgumentException("Ability " + ability.persistentId()
                    + " is not compatible with " + category + " and " + material);
        }
        return new ToolDefinition(
                id, material, displayName, description, category, Optional.of(ability),
                ToolDefinitionCatalog.CURRENT_ABILITY_VERSION, abilityLevel, Optional.empty(),
                Optional.of(itemTemplate), false
        );
    }

    /**
     * Empty when the tool has no ability; otherwise the ability's persistent ID, which is what
     * gets written to and compared against stored tags.
     */
    public Optional<String> abilityId() {
        return ability.map(ToolAbilityId::persistentId);
    }
}
