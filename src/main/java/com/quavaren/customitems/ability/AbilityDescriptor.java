/*
 * Immutable record for one versioned ability contract. The compact constructor replaces the three
 * collections with unmodifiable normalized copies and checks their sizes and contents, plus the
 * execution order range. Capabilities are sorted by enum ordinal and conflict ids by string order,
 * so their iteration order does not depend on the caller's set. Parameters keep their given order
 * but must have unique ids. AbilityCatalog compares whole descriptors with equals against its
 * code-owned contracts, so every component counts in that check.
 */
package com.quavaren.customitems.ability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Immutable ability versioned-contract metadata. */
public record AbilityDescriptor(AbilityKey key, AbilityTrigger trigger,
                                ActivationSlot activationSlot,
                                Set<MaterialCapability> allowedCapabilities,
                                List<AbilityParameterDescriptor> parameters,
                                Set<String> incompatibleAbilityIds,
                                int executionOrder) {
    /**
     * Caps the parameters one descriptor can declare.
     */
    public static final int MAX_PARAMETERS = 32;
    /**
     * Caps the conflict ids one descriptor can declare.
     */
    public static final int MAX_INCOMPATIBILITIES = 32;
    /**
     * Upper bound for executionOrder; the lower bound is 1.
     */
    public static final int MAX_EXECUTION_ORDER = 1_000_000;

    public AbilityDescriptor {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(trigger, "trigger");
        Objects.requireNonNull(activationSlot, "activationSlot");
        // The compact constructor reassigns these components, so the record stores the normalized
        // copies, not the caller's collections.
        allowedCapabilities = immutableCapabilities(allowedCapabilities);
        parameters = immutableParameters(parameters);
        // Needs the key's id, which is why key is null-checked first.
        incompatibleAbilityIds = immutableConflicts(incompatibleAbilityIds, key.id());
        // Both bounds are inclusive; zero and negative orders are rejected.
        if (executionOrder < 1 || executionOrder > MAX_EXECUTION_ORDER) {
            throw new AbilityValidationException(
                    "Ability execution order must be from 1 to " + MAX_EXECUTION_ORDER);
        }
    }

    private static Set<MaterialCapability> immutableCapabilities(Set<MaterialCapability> source) {
        Objects.requireNonNull(source, "allowedCapabilities");
        // An empty set fails, and the upper bound equals the number of enum constants.
        if (source.isEmpty() || source.size() > MaterialCapability.values().length) {
            throw new AbilityValidationException("An ability must allow 1-"
                    + MaterialCapability.values().length + " material capabilities");
        }
        ArrayList<MaterialCapability> normalized = new ArrayList<>(source.size());
        for (MaterialCapability capability : source) {
            normalized.add(Objects.requireNonNull(capability, "allowed capability"));
        }
        // Sorting by ordinal makes iteration follow enum declaration order.
        normalized.sort(Comparator.comparingInt(Enum::ordinal));
        LinkedHashSet<MaterialCapability> copy = new LinkedHashSet<>(normalized);
        return Collections.unmodifiableSet(copy);
    }

    private static List<AbilityParameterDescriptor> immutableParameters(
            List<AbilityParameterDescriptor> source) {
        Objects.requireNonNull(source, "parameters");
        if (source.size() > MAX_PARAMETERS) {
            throw new AbilityValidationException(
                    "An ability cannot declare more than " + MAX_PARAMETERS + " parameters");
        }
        // Null entries and repeated parameter ids are rejected before the copy is taken.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (AbilityParameterDescriptor parameter : source) {
            Objects.requireNonNull(parameter, "parameter");
            if (!ids.add(parameter.id())) {
                throw new AbilityValidationException(
                        "Duplicate ability parameter ID: " + parameter.id());
            }
        }
        // Declared order is kept because AbilityCatalog validates and reports parameters in this
        // order.
        return List.copyOf(source);
    }

    /**
     * Each id must be canonical and differ from the descriptor's own id; the result iterates in
     * sorted order.
     */
    private static Set<String> immutableConflicts(Set<String> source, String ownId) {
        Objects.requireNonNull(source, "incompatibleAbilityIds");
        if (source.size() > MAX_INCOMPATIBILITIES) {
            throw new AbilityValidationException("An ability cannot declare more than "
                    + MAX_INCOMPATIBILITIES + " incompatibilities");
        }
        ArrayList<String> normalized = new ArrayList<>(source.size());
        for (String candidate : source) {
            // Rejects null, over-long and non-canonical ids with the given label.
            String id = AbilityIds.require(candidate, "Incompatible ability ID");
            if (id.equals(ownId)) {
                throw new AbilityValidationException("An ability cannot conflict with itself: " + ownId);
            }
            normalized.add(id);
        }
        // Natural string order, so "area-mine" iterates before "tree-feller" whatever the source
        // order.
        normalized.sort(Comparator.naturalOrder());
        LinkedHashSet<String> copy = new LinkedHashSet<>(normalized);
        return Collections.unmodifiableSet(copy);
    }
}
