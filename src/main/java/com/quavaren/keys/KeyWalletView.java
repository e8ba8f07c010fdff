/*
 * Result of KeyWalletCatalog.build: entries held in an unmodifiable copy, plus a non-negative
 * total key count.
 */
package com.quavaren.keys;

import java.util.List;
import java.util.Objects;

public record KeyWalletView(List<KeyWalletEntry> entries, long totalKeys) {
    public KeyWalletView {
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
        if (totalKeys < 0) {
            throw new IllegalArgumentException("totalKeys cannot be negative");
        }
    }
}
