/*
 * One row of the key wallet display: crate ID, display name, icon, key balance and state. The
 * compact constructor rejects null or blank text, a negative balance and a null state.
 */
package com.quavaren.keys;

import java.util.Objects;

public record KeyWalletEntry(String crateId, String displayName, String icon,
                             int balance, KeyWalletState state) {
    public KeyWalletEntry {
        if (crateId == null || crateId.isBlank()) {
            throw new IllegalArgumentException("crateId cannot be blank");
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("displayName cannot be blank");
        }
        if (icon == null || icon.isBlank()) {
            throw new IllegalArgumentException("icon cannot be blank");
        }
        if (balance < 0) {
            throw new IllegalArgumentException("balance cannot be negative");
        }
        Objects.requireNonNull(state, "state");
    }
}
