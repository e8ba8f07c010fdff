/*
 * Names a selected crate by its id, which must be non-null.
 */
package com.quavaren.admin.catalog;

import java.util.Objects;

public record CrateCatalogAction(String crateId) {

    public CrateCatalogAction {
        Objects.requireNonNull(crateId, "crateId");
    }
}
