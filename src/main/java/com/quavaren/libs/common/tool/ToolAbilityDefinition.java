/*
 * Immutable description of one ability: id, display text, the categories it applies to and the
 * equipment requirement it needs.
 */
package com.quavaren.libs.common.tool;

import java.util.Objects;
import java.util.Set;

public record ToolAbilityDefinition(
        ToolAbilityId id,
        String displayName,
        String description,
        Set<ToolCategory> categories,
        ToolEquipmentRequirement equipmentRequirement
) {

    public ToolAbilityDefinition {
        Objects.requireNonNull(id, "id");
        if (displayName == null || displayName.isBlank() || description == null || description.isBlank()) {
            throw new IllegalArgumentException("Ability text cannot be blank");
        }
        // Set.copyOf makes an immutable copy and rejects null elements, so later changes to the
        // caller's set cannot alter the definition.
        categories = Set.copyOf(Objects.requireNonNull(categories, "categories"));
        if (categories.isEmpty()) {
            throw new IllegalArgumentException("Ability must support at least one category");
        }
        Objects.requireNonNull(equipmentRequirement, "equipmentRequirement");
    }
}
