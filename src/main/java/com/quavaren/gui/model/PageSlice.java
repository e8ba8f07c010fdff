/*
 * Holds one immutable page: a zero-based index, a total page count of at least one, and the items
 * on that page.
 */
package com.quavaren.gui.model;

import java.util.List;
import java.util.Objects;

public record PageSlice<T>(int pageIndex, int totalPages, List<T> items) {
    public PageSlice {
        if (pageIndex < 0 || totalPages < 1 || pageIndex >= totalPages) {
            throw new IllegalArgumentException("Invalid page bounds");
        }
        // List.copyOf also rejects null elements.
        items = List.copyOf(Objects.requireNonNull(items, "items"));
    }

    public boolean hasPrevious() {
        return pageIndex > 0;
    }

    public boolean hasNext() {
        return pageIndex + 1 < totalPages;
    }
}
