/*
 * Holds one crate's row in the admin list, rejecting null id, name or icon, and turns itself into
 * a crate action by id.
 */
package com.quavaren.admin.catalog;

import java.util.Objects;

public record AdminCrateEntry(
        String crateId,
        String displayName,
        String icon,
        boolean enabled,
        boolean active
) {

    public AdminCrateEntry {
        Objects.requireNonNull(crateId, "crateId");
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(icon, "icon");
    }

    public CrateCatalogAction action() {
        return new CrateCatalogAction(crateId);
    }
}
