/*
 * Maps a decoded set of stored tags to a catalog definition along one of two exclusive paths. The
 * first is a canonical tool id whose ability metadata must match the definition exactly. The
 * second is a legacy tool-type string with no ability metadata. Any mix of the two, or any
 * mismatch, yields empty.
 */
package com.quavaren.tools;

import java.util.Objects;
import java.util.Optional;

/** Resolves stored item metadata without allowing names or arbitrary legacy strings to become tools. */
public final class ToolIdentityResolver {
    private final ToolDefinitionCatalog catalog;

    public ToolIdentityResolver(ToolDefinitionCatalog catalog) {
        this.catalog = Objects.requireNonNull(catalog, "catalog");
    }

    public Optional<ResolvedToolIdentity> resolve(StoredToolIdentity stored) {
        Objects.requireNonNull(stored, "stored");
        if (stored.toolId() != null) {
            // When both a canonical id and a legacy type are present, the result is unresolvable
            // rather than preferring either one.
            if (stored.legacyToolType() != null) return Optional.empty();
            return catalog.find(stored.toolId())
                    .filter(definition -> canonicalAbilityMatches(definition, stored))
                    .map(definition -> new ResolvedToolIdentity(definition, false));
        }
        // Ability tags count only alongside a canonical id, so their presence on a legacy item
        // rejects it.
        if (stored.abilityId() != null || stored.abilityVersion() != null
                || stored.abilityLevel() != null) return Optional.empty();
        // If legacyToolType is also null, the lookup finds nothing and the result is empty.
        return catalog.findLegacyPersistentValue(stored.legacyToolType())
                .map(definition -> new ResolvedToolIdentity(definition, true));
    }

    private boolean canonicalAbilityMatches(ToolDefinition definition, StoredToolIdentity stored) {
        if (definition.ability().isEmpty()) {
            return stored.abilityId() == null && stored.abilityVersion() == null
                    && stored.abilityLevel() == null;
        }
        // The definition's int values are boxed for Objects.equals, so a missing stored version or
        // level (null) never matches. For example, wolf-pickaxe-4x4 needs version 1 and level 4.
        return definition.abilityId().orElseThrow().equals(stored.abilityId())
                && Objects.equals(definition.abilityVersion(), stored.abilityVersion())
                && Objects.equals(definition.abilityLevel(), stored.abilityLevel());
    }
}
