/*
 * Binds each stored custom item version to its compiled form and indexes the result for lookups.
 * The constructor walks the source histories and their versions in order and consumes the compiled
 * list by position, so the compiled list must be the stored versions flattened in exactly that
 * order. Once built, the snapshot answers lookups by exact ID and version number, and its filters
 * leave out archived histories when issuing or drafting.
 */
package com.quavaren.customitems.definition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class CompiledCustomItemSnapshot {
    private final CustomItemConfigSnapshot source;
    private final List<CompiledCustomItemVersion> versions;
    private final Map<VersionKey, CompiledCustomItemVersion> byVersion;
    /**
     * Holds the last compiled entry seen for each ID; because history versions run 1..n, that
     * entry is the highest version.
     */
    private final Map<String, CompiledCustomItemVersion> latestById;

    CompiledCustomItemSnapshot(
            CustomItemConfigSnapshot source,
            List<CompiledCustomItemVersion> versions) {
        this.source = Objects.requireNonNull(source, "source");
        this.versions = List.copyOf(Objects.requireNonNull(versions, "versions"));
        var index = new LinkedHashMap<VersionKey, CompiledCustomItemVersion>();
        var latest = new LinkedHashMap<String, CompiledCustomItemVersion>();
        // Position in the compiled list, advanced once per stored version, so a short list fails
        // inside the loop and a long one fails after it. Example: histories a (versions 1, 2) and
        // b (version 1) must pair with the compiled list [a@1, a@2, b@1].
        int compiledIndex = 0;
        for (var history : source.histories()) {
            for (var stored : history.versions()) {
                if (compiledIndex >= this.versions.size()) {
                    throw new CustomItemValidationException(
                            "Compiled snapshot is missing a stored custom item version");
                }
                var compiled = Objects.requireNonNull(
                        this.versions.get(compiledIndex++),
                        "compiled version");
                // The compiled entry must carry the same ID, the same archived flag and an equal
                // stored version as the source slot it fills; in the example, swapping a@2 and b@1
                // fails here.
                if (!history.id().equals(compiled.definitionId())
                        || history.archived() != compiled.archived()
                        || !stored.equals(compiled.stored())) {
                    throw new CustomItemValidationException(
                            "Compiled snapshot order does not match its stored source");
                }
                var key = new VersionKey(history.id(), stored.version());
                if (index.putIfAbsent(key, compiled) != null) {
                    throw new CustomItemValidationException(
                            "Compiled snapshot repeats custom item version " + key);
                }
                // Overwritten on every pass, so after the loop a maps to a@2 in the example.
                latest.put(history.id(), compiled);
            }
        }
        if (compiledIndex != this.versions.size()) {
            throw new CustomItemValidationException(
                    "Compiled snapshot contains versions absent from its stored source");
        }
        this.byVersion = Collections.unmodifiableMap(index);
        this.latestById = Collections.unmodifiableMap(latest);
    }

    public CustomItemConfigSnapshot source() {
        return source;
    }

    public List<CompiledCustomItemVersion> versions() {
        return versions;
    }

    /**
     * Also returns archived versions. Version numbers below one cannot exist because histories
     * start at one, so they return empty without a lookup.
     */
    public Optional<CompiledCustomItemVersion> findForUse(String exactId, int version) {
        if (exactId == null || version < 1) {
            return Optional.empty();
        }
        return Optional.ofNullable(byVersion.get(new VersionKey(exactId, version)));
    }

    /**
     * Runs the same lookup as findForUse but gives empty when the matched history is archived.
     */
    public Optional<CompiledCustomItemVersion> findForIssue(String exactId, int version) {
        return findForUse(exactId, version)
                .filter(candidate -> !candidate.archived());
    }

    /**
     * Gives empty for a null ID, an unknown ID or an archived history; otherwise gives the highest
     * version.
     */
    public Optional<CompiledCustomItemVersion> latestForDraft(String exactId) {
        if (exactId == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(latestById.get(exactId))
                .filter(candidate -> !candidate.archived());
    }

    /**
     * Both maps are derived from source and versions, so comparing those two fields is enough.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompiledCustomItemSnapshot that
                && source.equals(that.source)
                && versions.equals(that.versions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, versions);
    }

    private record VersionKey(String id, int version) {
    }
}
