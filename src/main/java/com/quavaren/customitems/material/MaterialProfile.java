/*
 * Holds one material name with an optional capability and activation slot, and rejects any
 * combination that does not agree. The name must be at most 128 characters, start with an
 * uppercase letter and contain only uppercase letters, digits and underscores, so DIAMOND_SWORD
 * passes and diamond_sword fails.
 */
package com.quavaren.customitems.material;

import com.quavaren.customitems.ability.AbilityValidationException;
import com.quavaren.customitems.ability.ActivationSlot;
import com.quavaren.customitems.ability.MaterialCapability;

import java.util.Objects;
import java.util.Optional;

/** One exact Paper material and its optional semantic capability. */
public record MaterialProfile(
        String material,
        Optional<MaterialCapability> capability,
        Optional<ActivationSlot> activationSlot) {
    private static final int MAX_MATERIAL_LENGTH = 128;
    private static final String MATERIAL_PATTERN = "[A-Z][A-Z0-9_]*";

    public MaterialProfile {
        if (material == null || material.length() > MAX_MATERIAL_LENGTH || !material.matches(MATERIAL_PATTERN)) {
            throw new AbilityValidationException("Material profile names must be exact uppercase Paper material names");
        }
        capability = Objects.requireNonNull(capability, "capability");
        activationSlot = Objects.requireNonNull(activationSlot, "activationSlot");
        // Both optionals are present or both are empty; a capability without a slot, or a slot
        // without a capability, is rejected.
        if (capability.isPresent() != activationSlot.isPresent()) {
            throw new AbilityValidationException("A material capability and activation slot must be present together");
        }
        if (capability.isPresent()) {
            // The switch expression has no default, so it must cover every capability constant to
            // compile. SWORD, AXE and PICKAXE require MAIN_HAND, and FOOT_ARMOR requires FEET.
            final ActivationSlot expected = switch (capability.orElseThrow()) {
                case SWORD, AXE, PICKAXE -> ActivationSlot.MAIN_HAND;
                case FOOT_ARMOR -> ActivationSlot.FEET;
            };
            if (activationSlot.orElseThrow() != expected) {
                throw new AbilityValidationException("Material capability requires activation slot " + expected);
            }
        }
    }
}
