/*
 * Validates a Fang count and a key map, then keeps an unmodifiable, insertion-ordered copy of the
 * keys. getKeys treats a missing ID as zero, and getTotalKeys sums the balances in a long.
 */
package com.quavaren.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Immutable Fang/key balance. */
public record PlayerBalanceSnapshot(int fangs, Map<String, Integer> keys) {
    public PlayerBalanceSnapshot {
        if (fangs < 0) {
            throw new IllegalArgumentException("Fang balance cannot be negative");
        }
        Objects.requireNonNull(keys, "keys");
        // The copy means later changes to the caller's map never show through the snapshot.
        LinkedHashMap<String, Integer> copied = new LinkedHashMap<>();
        keys.forEach((id, amount) -> {
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("Key ID cannot be blank");
            }
            if (amount == null || amount < 0) {
                throw new IllegalArgumentException("Key balance cannot be null or negative");
            }
            copied.put(id, amount);
        });
        keys = Collections.unmodifiableMap(copied);
    }

    public int getKeys(String crateId) {
        if (crateId == null || crateId.isBlank()) {
            throw new IllegalArgumentException("Key ID cannot be blank");
        }
        // A blank or null ID throws, while an unknown valid ID returns 0.
        return keys.getOrDefault(crateId, 0);
    }

    public long getTotalKeys() {
        long total = 0L;
        for (int amount : keys.values()) {
            total = Math.addExact(total, amount);
        }
        return total;
    }
}
