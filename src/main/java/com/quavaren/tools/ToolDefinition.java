/*
 * Defines one catalog tool entry and checks it on construction. The id must be lower-case and
 * hyphenated, the material must not be air, and the text must not be blank. The ability metadata
 * must agree with whether an ability is present. The optional legacy value is the alternate string
 * the catalog indexes for legacy lookups.
 */
package com.quavaren.tools;

import com.quavaren.libs.common.tool.ToolAbilityId;

import java.util.Objects;
import java.util.Optional;

import org.bukkit.Material;

/** Immutable authored metadata for one obtainable QuavaRen tool item. */
public record ToolDefinition(String id, Material material, String displayName, String description,
                             Optional<ToolAbilityId> ability, int abilityVersion, int abilityLevel,
                             Optional<String> legacyPersistentValue) {
    public ToolDefinition {
        // Groups of lower-case letters and digits joined by single hyphens: "wolf-pickaxe-3x3"
        // passes, while "Wolf", "-axe", "a--b" and "axe-" fail.
        if (id == null || !id.matches("[a-z0-9]+(?:-[a-z0-9]+)*")) {
            throw new IllegalArgumentException("Tool ID must be a canonical lower-case identifier");
        }
        Objects.requireNonNull(material, "material");
        if (material == Material.AIR || material == Material.CAVE_AIR
                || material == Material.VOID_AIR) {
            throw new IllegalArgumentException("Tool material cannot be air");
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Tool display name cannot be blank");
        }
        if (description == null || description.isBlank()) {
            throw new IllegalArgumentException("Tool description cannot be blank");
        }
        ability = Objects.requireNonNull(ability, "ability");
        legacyPersistentValue = Objects.requireNonNull(legacyPersistentValue, "legacyPersistentValue");
        // An ability tool needs a version and level of at least 1, while a tool without an ability
        // must leave both at 0.
        if (ability.isPresent()) {
            if (abilityVersion < 1 || abilityLevel < 1) {
                throw new IllegalArgumentException("Ability version and level must be positive");
            }
        } else if (abilityVersion != 0 || abilityLevel != 0) {
            throw new IllegalArgumentException("Tools without an ability cannot declare ability metadata");
        }
        // An empty legacy value is allowed, and only a present but blank one is rejected.
        legacyPersistentValue.ifPresent(value -> {
            if (value.isBlank()) throw new IllegalArgumentException("Legacy persistent value cannot be blank");
        });
    }

    public Optional<String> abilityId() {
        // Empty for plain tools. Otherwise it is the ability's persistent id string, which
        // ToolPersistentTags writes and the resolver compares.
        return ability.map(ToolAbilityId::persistentId);
    }
}
