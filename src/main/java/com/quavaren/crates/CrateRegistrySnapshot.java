/*
 * Holds one validated, read-only view of the crate configuration: the crate list, an index from
 * crate ID to definition, an index from NPC ID to its owning crate ID, and extra root-level data.
 * The constructor does every check up front. It rejects a wrong schema version, root extensions
 * that reuse the reserved keys, duplicate crate IDs, an NPC bound to two crates, and reward IDs
 * reused anywhere in the registry. After that, find, require and findByNpcId only read the
 * indexes. Equality and hashing use the version, crate list and extensions, because both indexes
 * are derived from the list.
 */
package com.quavaren.crates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class CrateRegistrySnapshot {
    /**
     * The constructor accepts only this version; any other value, older or newer, fails
     * construction.
     */
    public static final int CURRENT_SCHEMA_VERSION = 2;

    private final int schemaVersion;
    private final List<CrateDefinition> crates;
    private final Map<String, CrateDefinition> byId;
    private final Map<String, String> crateIdByNpcId;
    private final Map<String, Object> rootExtensions;

    public CrateRegistrySnapshot(
            int schemaVersion,
            List<CrateDefinition> crates,
            Map<String, Object> rootExtensions) {
        if (schemaVersion != CURRENT_SCHEMA_VERSION) {
            throw new CrateValidationException("Unsupported crate schema version: " + schemaVersion);
        }
        this.schemaVersion = schemaVersion;
        // The list is copied before wrapping, so later changes to the caller's list do not reach
        // the snapshot.
        this.crates = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(crates, "crates")));
        // DeepData checks the whole tree first and builds a nested read-only copy; the
        // reserved-key check below runs on that copy.
        this.rootExtensions = DeepData.immutableMap(Objects.requireNonNull(rootExtensions, "rootExtensions"));
        if (this.rootExtensions.containsKey("schema-version") || this.rootExtensions.containsKey("crates")) {
            throw new CrateValidationException("Root extensions cannot replace schema-version or crates");
        }
        // LinkedHashMap keeps the ID index in the same order as the crate list.
        LinkedHashMap<String, CrateDefinition> idIndex = new LinkedHashMap<>();
        HashMap<String, String> npcIndex = new HashMap<>();
        Set<String> rewardIds = new HashSet<>();
        for (CrateDefinition crate : this.crates) {
            // putIfAbsent returns the earlier crate when the ID was already seen, so the second
            // crate with the same ID fails here.
            if (idIndex.putIfAbsent(crate.id(), crate) != null) {
                throw new CrateValidationException("Duplicate crate ID: " + crate.id());
            }
            for (String npcId : crate.fancyNpcIds()) {
                // An NPC may belong to one crate only; if crate gold and crate iron both list NPC
                // n1, the message names gold and iron.
                String previous = npcIndex.putIfAbsent(npcId, crate.id());
                if (previous != null) {
                    throw new CrateValidationException(
                            "FancyNPC ID '" + npcId + "' is bound to both " + previous + " and " + crate.id());
                }
            }
            for (Map<String, Object> reward : crate.rewards()) {
                // A reward without this key contributes null, and a second such reward trips the
                // uniqueness check like any repeated ID.
                String rewardId = (String) reward.get("reward-id");
                // The set spans the whole loop, so reward IDs must be unique across all crates,
                // not just within one crate.
                if (!rewardIds.add(rewardId)) {
                    throw new CrateValidationException("Reward ID is not globally unique: " + rewardId);
                }
            }
        }
        // The indexes are wrapped only after every check has passed, so a failed constructor
        // exposes no partly built object.
        this.byId = Collections.unmodifiableMap(idIndex);
        this.crateIdByNpcId = Collections.unmodifiableMap(npcIndex);
    }

    /**
     * A registry at the current version with no crates and no extensions.
     */
    public static CrateRegistrySnapshot empty() {
        return new CrateRegistrySnapshot(CURRENT_SCHEMA_VERSION, List.of(), Map.of());
    }

    public int schemaVersion() {
        return schemaVersion;
    }

    public List<CrateDefinition> crates() {
        return crates;
    }

    public Map<String, Object> rootExtensions() {
        return rootExtensions;
    }

    public Optional<CrateDefinition> find(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    /**
     * Unlike find, an unknown ID is an error, reported as a validation failure.
     */
    public CrateDefinition require(String id) {
        CrateDefinition crate = byId.get(id);
        if (crate == null) {
            throw new CrateValidationException("Unknown crate ID: " + id);
        }
        return crate;
    }

    /**
     * A null NPC ID short-circuits to empty. The byId lookup cannot miss, because each value in
     * the NPC index was added to byId in the same loop iteration.
     */
    public Optional<CrateDefinition> findByNpcId(String npcId) {
        if (npcId == null) {
            return Optional.empty();
        }
        String crateId = crateIdByNpcId.get(npcId);
        return crateId == null ? Optional.empty() : Optional.of(byId.get(crateId));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CrateRegistrySnapshot that)) {
            return false;
        }
        // The two indexes are left out because they are derived from crates.
        return schemaVersion == that.schemaVersion
                && crates.equals(that.crates)
                && rootExtensions.equals(that.rootExtensions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schemaVersion, crates, rootExtensions);
    }

    @Override
    public String toString() {
        // Root extensions are left out of the text form.
        return "CrateRegistrySnapshot{schemaVersion=" + schemaVersion + ", crates=" + crates + "}";
    }
}
