/*
 * Holds the full, validated set of custom item histories for one configuration. The constructor
 * checks the schema version, caps both the number of histories and the total number of versions
 * across them, and rejects duplicate IDs. It also builds an ID index that keeps list order, and
 * findHistory reads from that index.
 */
package com.quavaren.customitems.definition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class CustomItemConfigSnapshot {
    public static final int CURRENT_SCHEMA_VERSION = 1;
    public static final int MAX_HISTORIES = 1024;
    /**
     * This cap is tighter than the history cap times the per-history cap: 1024 histories of up to
     * 64 versions each could reach 65536.
     */
    public static final int MAX_TOTAL_VERSIONS = 4096;

    private final int schemaVersion;
    private final List<CustomItemHistory> histories;
    private final Map<String, CustomItemHistory> byId;

    public CustomItemConfigSnapshot(int schemaVersion, List<CustomItemHistory> histories) {
        if (schemaVersion != CURRENT_SCHEMA_VERSION) {
            throw new CustomItemValidationException("Unsupported custom item schema version: " + schemaVersion);
        }
        Objects.requireNonNull(histories, "histories");
        if (histories.size() > MAX_HISTORIES) {
            throw new CustomItemValidationException(
                    "Cannot configure more than " + MAX_HISTORIES + " custom item histories");
        }
        this.schemaVersion = schemaVersion;
        this.histories = List.copyOf(histories);
        var index = new LinkedHashMap<String, CustomItemHistory>();
        // The running total is checked after each history, so the error points at the first
        // history that crosses the cap. Example: 64 histories of 64 versions make exactly 4096 and
        // pass, while one more single-version history makes 4097 and fails.
        int totalVersions = 0;
        for (var history : this.histories) {
            Objects.requireNonNull(history, "history");
            if (index.putIfAbsent(history.id(), history) != null) {
                throw new CustomItemValidationException("Duplicate custom item definition ID: " + history.id());
            }
            totalVersions += history.versions().size();
            if (totalVersions > MAX_TOTAL_VERSIONS) {
                throw new CustomItemValidationException(
                        "Cannot retain more than " + MAX_TOTAL_VERSIONS + " total custom item versions");
            }
        }
        this.byId = Collections.unmodifiableMap(index);
    }

    /**
     * Has zero histories and the current schema version, so it passes every constructor check.
     */
    public static CustomItemConfigSnapshot empty() {
        return new CustomItemConfigSnapshot(CURRENT_SCHEMA_VERSION, List.of());
    }

    public int schemaVersion() {
        return schemaVersion;
    }

    public List<CustomItemHistory> histories() {
        return histories;
    }

    /**
     * A null ID gives empty rather than reaching the map.
     */
    public Optional<CustomItemHistory> findHistory(String exactId) {
        return exactId == null
                ? Optional.empty()
                : Optional.ofNullable(byId.get(exactId));
    }

    /**
     * byId is derived from histories, so it is left out of equality and hashing.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CustomItemConfigSnapshot that
                && schemaVersion == that.schemaVersion
                && histories.equals(that.histories);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schemaVersion, histories);
    }

    @Override
    public String toString() {
        return "CustomItemConfigSnapshot["
                + "schemaVersion="
                + schemaVersion
                + ", histories="
                + histories
                + ']';
    }
}
