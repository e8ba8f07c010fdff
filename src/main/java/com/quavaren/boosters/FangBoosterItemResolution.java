/*
 * Classifies an item as foreign (no plugin tags), as plugin-tagged but invalid, or as a valid
 * booster with its definition.
 */
package com.quavaren.boosters;

import java.util.Objects;
import java.util.Optional;

public record FangBoosterItemResolution(
        boolean pluginTagged,
        Optional<FangBoosterDefinition> definition) {
    public FangBoosterItemResolution {
        definition = Objects.requireNonNull(definition, "definition");
        // A definition therefore implies pluginTagged. A tagged resolution without a definition
        // means an invalid item.
        if (!pluginTagged && definition.isPresent()) {
            throw new IllegalArgumentException("A resolved booster must be plugin tagged");
        }
    }

    public static FangBoosterItemResolution foreign() {
        return new FangBoosterItemResolution(false, Optional.empty());
    }

    public static FangBoosterItemResolution invalidPluginItem() {
        return new FangBoosterItemResolution(true, Optional.empty());
    }

    public static FangBoosterItemResolution valid(FangBoosterDefinition definition) {
        return new FangBoosterItemResolution(true, Optional.of(definition));
    }
}
