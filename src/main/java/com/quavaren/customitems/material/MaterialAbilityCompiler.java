/*
 * Checks that a list of ability specs fits one material's profile before handing the list to the
 * ability catalog for compilation. Null specs are rejected first. An empty list returns an empty
 * result without needing the material to have a capability. Otherwise the material must have a
 * capability and an activation slot, and each spec must name a known descriptor whose activation
 * slot equals the material's slot before compileComposition runs.
 */
package com.quavaren.customitems.material;

import com.quavaren.customitems.ability.AbilityCatalog;
import com.quavaren.customitems.ability.AbilityDescriptor;
import com.quavaren.customitems.ability.AbilitySpec;
import com.quavaren.customitems.ability.AbilityValidationException;
import com.quavaren.customitems.ability.ActivationSlot;
import com.quavaren.customitems.ability.CompiledAbility;
import com.quavaren.customitems.ability.MaterialCapability;

import java.util.List;
import java.util.Objects;

/** Classifies the selected base material before compiling any ability. */
public final class MaterialAbilityCompiler {
    private MaterialAbilityCompiler() {}

    public static List<CompiledAbility> compile(
            final AbilityCatalog catalog,
            final MaterialProfile profile,
            final List<AbilitySpec> specs) {
        Objects.requireNonNull(catalog, "catalog");
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(specs, "specs");
        for (final AbilitySpec spec : specs) {
            if (spec == null) {
                throw new AbilityValidationException("A material ability composition cannot contain null specs");
            }
        }
        // An empty list returns here, so a material with no capability or slot can still carry an
        // empty composition.
        if (specs.isEmpty()) {
            return List.of();
        }
        final MaterialCapability capability = profile.capability().orElseThrow(() -> new AbilityValidationException(
                "Material " + profile.material() + " has no ability capability"));
        final ActivationSlot slot = profile.activationSlot().orElseThrow(() -> new AbilityValidationException(
                "Material " + profile.material() + " has no activation slot"));
        // Every spec is checked before anything is compiled, so one unknown key or mismatched slot
        // fails the whole composition; for example, a FEET ability on a profile whose slot is
        // MAIN_HAND throws.
        for (final AbilitySpec spec : specs) {
            final AbilityDescriptor descriptor = catalog.find(spec.key()).orElseThrow(() -> new AbilityValidationException(
                    "Unknown ability contract: " + spec.key()));
            if (descriptor.activationSlot() != slot) {
                throw new AbilityValidationException("Ability " + descriptor.key() + " requires activation slot "
                        + descriptor.activationSlot() + " but material " + profile.material()
                        + " activates from " + slot);
            }
        }
        // Only the capability is passed on; the slot is used solely by the checks above.
        return catalog.compileComposition(specs, capability);
    }
}
