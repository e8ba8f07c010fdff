/*
 * Validates one custom item's version list at construction: it must hold 1 to 64 versions, no
 * nulls, and each version number must equal its position plus one. The record then keeps an
 * unmodifiable copy of the list.
 */
package com.quavaren.customitems.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A stable ID and its contiguous list of immutable versions.
 */
public record CustomItemHistory(
        String id,
        boolean archived,
        List<StoredCustomItemVersion> versions) {

    public static final int MAX_VERSIONS = 64;

    public CustomItemHistory {
        id = CustomItemIds.require(id, "Custom item definition ID");
        Objects.requireNonNull(versions, "versions");
        if (versions.isEmpty() || versions.size() > MAX_VERSIONS) {
            throw new CustomItemValidationException(
                    "A custom item history must contain 1-" + MAX_VERSIONS + " versions");
        }
        var copy = new ArrayList<StoredCustomItemVersion>(versions.size());
        for (int index = 0; index < versions.size(); index++) {
            var candidate = Objects.requireNonNull(versions.get(index), "version");
            // Example: versions [1, 3] fail at index 1, where 2 is expected but 3 is found.
            int expected = index + 1;
            if (candidate.version() != expected) {
                throw new CustomItemValidationException(
                        "Custom item " + id
                                + " version history must be contiguous from one; expected "
                                + expected
                                + " but found "
                                + candidate.version());
            }
            copy.add(candidate);
        }
        versions = List.copyOf(copy);
    }

    /**
     * Cannot fail on an empty list, since the list holds at least one version; the result's
     * version number equals the list size.
     */
    public StoredCustomItemVersion latest() {
        return versions.getLast();
    }
}
