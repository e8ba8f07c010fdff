/*
 * Builds a read-only, paged admin list of crates from a registry snapshot, either the non-archived
 * or the archived ones. Both factories share one path: filter the snapshot's crates with a
 * predicate, flatten each match into an entry, and keep the snapshot's order.
 */
package com.quavaren.admin.catalog;

import com.quavaren.crates.CrateDefinition;
import com.quavaren.crates.CrateRegistrySnapshot;
import com.quavaren.libs.common.gui.model.PageSlice;
import com.quavaren.libs.common.gui.model.Pagination;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public final class AdminCrateCatalog {

    /**
     * Entries per page handed to the pagination helper; changing it moves which entries land on
     * each page number.
     */
    public static final int PAGE_SIZE = 21;

    private final List<AdminCrateEntry> entries;

    private AdminCrateCatalog(List<AdminCrateEntry> entries) {
        // List.copyOf gives an unmodifiable copy that also rejects null elements, so entries() can
        // hand out the field directly.
        this.entries = List.copyOf(entries);
    }

    /**
     * Uses the opposite test to archived(), so each crate in a snapshot falls into exactly one of
     * the two catalogs.
     */
    public static AdminCrateCatalog active(CrateRegistrySnapshot snapshot) {
        return from(snapshot, crate -> !crate.archived());
    }

    public static AdminCrateCatalog archived(CrateRegistrySnapshot snapshot) {
        return from(snapshot, CrateDefinition::archived);
    }

    public List<AdminCrateEntry> entries() {
        return entries;
    }

    /**
     * The page number is passed through unchecked, so Pagination.slice decides how negative or
     * too-large values are handled.
     */
    public PageSlice<AdminCrateEntry> page(int requestedPage) {
        return Pagination.slice(entries, requestedPage, PAGE_SIZE);
    }

    private static AdminCrateCatalog from(
            CrateRegistrySnapshot snapshot,
            Predicate<CrateDefinition> included
    ) {
        // A null snapshot fails here with the parameter name, before any stream work starts.
        Objects.requireNonNull(snapshot, "snapshot");
        // Each entry's constructor rejects a null id, name or icon, so one such crate makes the
        // whole catalog build throw.
        List<AdminCrateEntry> entries = snapshot.crates().stream()
                .filter(included)
                .map(crate -> new AdminCrateEntry(
                        crate.id(),
                        crate.displayName(),
                        crate.icon(),
                        crate.enabled(),
                        crate.active()
                ))
                .toList();
        return new AdminCrateCatalog(entries);
    }
}
