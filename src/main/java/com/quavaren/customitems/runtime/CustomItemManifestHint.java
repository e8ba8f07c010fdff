/*
 * Holds a definition ID, a version and an immutable ability list, where each ability carries an
 * ID, a contract version and named decimal parameters.
 */
package com.quavaren.customitems.runtime;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomItemManifestHint {

    private final String definitionId;
    private final int version;
    private final List<Ability> abilities;

    CustomItemManifestHint(
        final String definitionId,
        final int version,
        final List<Ability> abilities
    ) {
        this.definitionId = definitionId;
        this.version = version;
        // List.copyOf rejects a null list or null elements and detaches the result from the
        // caller's list.
        this.abilities = List.copyOf(abilities);
    }

    String definitionId() { return definitionId; }

    int version() { return version; }

    List<Ability> abilities() { return abilities; }

    record Ability(
        String id,
        int contractVersion,
        Map<String, BigDecimal> parameters
    ) {
        Ability {
            // Copies into a LinkedHashMap so parameter order is kept, then wraps it read-only.
            parameters = Collections.unmodifiableMap(
                new LinkedHashMap<>(parameters)
            );
        }
    }
}
