/*
 * Builds a lookup of material profiles keyed by material name, rejecting null entries and repeated
 * names. Profiles are sorted by name through a TreeMap, so profiles() lists them in name order
 * whatever order the input had. Both the list and the map views are unmodifiable.
 */
package com.quavaren.customitems.material;

import com.quavaren.customitems.ability.AbilityValidationException;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

/** Immutable exact-material profile lookup with deterministic/order-independent views. */
public final class MaterialProfileCatalog {
    private final List<MaterialProfile> profiles;
    private final Map<String, MaterialProfile> byMaterial;

    public MaterialProfileCatalog(final Collection<MaterialProfile> profiles) {
        Objects.requireNonNull(profiles, "profiles");
        final TreeMap<String, MaterialProfile> sorted = new TreeMap<>();
        for (final MaterialProfile profile : profiles) {
            Objects.requireNonNull(profile, "profile");
            // putIfAbsent returns the earlier profile when a name repeats, which triggers the
            // error; the second profile is never stored.
            if (sorted.putIfAbsent(profile.material(), profile) != null) {
                throw new AbilityValidationException("Material profile catalog repeats material " + profile.material());
            }
        }
        // The LinkedHashMap copy keeps the sorted order for the map view as well as the list.
        final LinkedHashMap<String, MaterialProfile> ordered = new LinkedHashMap<>(sorted);
        this.profiles = List.copyOf(ordered.values());
        byMaterial = Collections.unmodifiableMap(ordered);
    }

    public List<MaterialProfile> profiles() { return profiles; }

    public Optional<MaterialProfile> find(final String exactMaterial) {
        // A null name throws instead of returning empty; an unknown name returns empty.
        return Optional.ofNullable(byMaterial.get(Objects.requireNonNull(exactMaterial, "exactMaterial")));
    }
}
