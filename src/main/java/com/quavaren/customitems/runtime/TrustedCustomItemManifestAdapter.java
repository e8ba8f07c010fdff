/*
 * Converts a compiled item version into a CustomItemManifest with the same definition ID and
 * version. It produces one manifest ability per compiled ability, in the compiled order, each
 * taking the ability key's ID and contract version and a copy of its canonical parameters.
 */
package com.quavaren.customitems.runtime;

import com.quavaren.customitems.ability.CompiledAbility;
import com.quavaren.customitems.definition.CompiledCustomItemVersion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Builds a manifest from a compiled server-side item version.
 */
final class TrustedCustomItemManifestAdapter {

    private TrustedCustomItemManifestAdapter() {}

    static CustomItemManifest from(
        final CompiledCustomItemVersion compiledVersion
    ) {
        Objects.requireNonNull(compiledVersion, "compiledVersion");
        final List<CompiledAbility> compiledAbilities =
            compiledVersion.compiledAbilities();
        // Sized to the ability count, since exactly one entry is added per compiled ability.
        final ArrayList<CustomItemManifest.Ability> manifestAbilities =
            new ArrayList<>(compiledAbilities.size());
        for (final CompiledAbility compiledAbility : compiledAbilities) {
            // The LinkedHashMap copy keeps the canonical parameter order.
            manifestAbilities.add(new CustomItemManifest.Ability(
                compiledAbility.key().id(),
                compiledAbility.key().contractVersion(),
                new LinkedHashMap<>(compiledAbility.canonicalParameters())
            ));
        }
        return new CustomItemManifest(
            compiledVersion.definitionId(),
            compiledVersion.version(),
            manifestAbilities
        );
    }
}
