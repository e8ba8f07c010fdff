/*
 * Holds a validated manifest: a definition ID, a version from 1 to 64, and up to four abilities
 * with unique IDs. Each ability has a contract version and up to 32 named numeric parameters.
 * Every limit is enforced at construction, and lists and maps are copied into unmodifiable forms.
 * The limits match the codec's single-byte and two-byte fields, so any manifest that constructs
 * here fits the encoded layout field by field.
 */
package com.quavaren.customitems.runtime;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class CustomItemManifest {
    /**
     * 64 fits in the unsigned byte the codec writes for the version, and 65,535 is the largest
     * value of its unsigned two-byte contract field.
     */
    static final int MAX_VERSION = 64;
    static final int MAX_ABILITIES = 4;
    static final int MAX_PARAMETERS = 32;
    static final int MAX_CONTRACT_VERSION = 65_535;

    private final String definitionId;
    private final int version;
    private final List<Ability> abilities;

    CustomItemManifest(String definitionId, int version, List<Ability> abilities) {
        this.definitionId = CustomItemManifestFields.requireId(definitionId, "Definition ID");
        if (version < 1 || version > MAX_VERSION) {
            throw new CustomItemManifestException("Definition version must be from 1 to " + MAX_VERSION);
        }
        this.version = version;
        this.abilities = copyAbilities(abilities);
    }

    String definitionId() {
        return definitionId;
    }

    int version() {
        return version;
    }

    List<Ability> abilities() {
        return abilities;
    }

    /**
     * `List.copyOf` gives an unmodifiable list and throws on null elements. The order of the
     * source is kept, and that order decides the encoded ability order.
     */
    private static List<Ability> copyAbilities(List<Ability> source) {
        Objects.requireNonNull(source, "abilities");
        if (source.size() > MAX_ABILITIES) {
            throw new CustomItemManifestException(
                    "A manifest cannot contain more than " + MAX_ABILITIES + " abilities");
        }
        List<Ability> copy = List.copyOf(source);
        Set<String> ids = new HashSet<>();
        for (Ability ability : copy) {
            // Ability IDs are checked after `requireId` has validated them inside each Ability, so
            // two abilities whose validated IDs match are rejected.
            if (!ids.add(ability.id())) {
                throw new CustomItemManifestException("Duplicate ability ID: " + ability.id());
            }
        }
        return copy;
    }

    record Ability(String id, int contractVersion, Map<String, BigDecimal> parameters) {
        Ability {
            id = CustomItemManifestFields.requireId(id, "Ability ID");
            if (contractVersion < 1 || contractVersion > MAX_CONTRACT_VERSION) {
                throw new CustomItemManifestException(
                        "Ability contract version must be from 1 to " + MAX_CONTRACT_VERSION);
            }
            parameters = copyParameters(parameters);
        }

        private static Map<String, BigDecimal> copyParameters(Map<String, BigDecimal> source) {
            Objects.requireNonNull(source, "parameters");
            if (source.size() > MAX_PARAMETERS) {
                throw new CustomItemManifestException(
                        "An ability cannot contain more than " + MAX_PARAMETERS + " parameters");
            }
            // A LinkedHashMap keeps the source's iteration order, which becomes the byte order the
            // codec writes and that `matchesExactly` compares.
            LinkedHashMap<String, BigDecimal> copy = new LinkedHashMap<>();
            for (Map.Entry<String, BigDecimal> entry : source.entrySet()) {
                String id = CustomItemManifestFields.requireId(entry.getKey(), "Parameter ID");
                // Duplicates are found through `put` returning an earlier value, which catches two
                // source keys that yield the same validated ID.
                BigDecimal previous = copy.put(
                        id,
                        CustomItemManifestFields.canonicalNumber(entry.getValue(), "Parameter " + id));
                if (previous != null) {
                    throw new CustomItemManifestException("Duplicate parameter ID: " + id);
                }
            }
            return Collections.unmodifiableMap(copy);
        }
    }
}
