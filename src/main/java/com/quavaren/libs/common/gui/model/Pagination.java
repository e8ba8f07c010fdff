/*
 * Cuts a list into fixed-size pages, clamping the requested page into range and passing a subList
 * view that PageSlice copies.
 */
package com.quavaren.libs.common.gui.model;

import java.util.List;
import java.util.Objects;

public final class Pagination {
    private Pagination() {
    }

    public static <T> PageSlice<T> slice(List<T> items, int requestedPage, int pageSize) {
        Objects.requireNonNull(items, "items");
        if (pageSize < 1) {
            throw new IllegalArgumentException("pageSize must be positive");
        }
        // Ceiling division in long; an empty list still yields one page. E.g. 45 items, size 21: 3
        // pages, and page 5 clamps to index 2, items 42 to 44.
        int totalPages = Math.max(1, (int) (((long) items.size() + pageSize - 1) / pageSize));
        int pageIndex = Math.max(0, Math.min(requestedPage, totalPages - 1));
        int from = Math.multiplyExact(pageIndex, pageSize);
        int to = Math.min(items.size(), from + pageSize);
        return new PageSlice<>(pageIndex, totalPages, items.subList(from, to));
    }
}
