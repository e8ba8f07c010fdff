/*
 * Validated, immutable description of an admin inventory: its size, a title context string, a
 * slot-to-action map and a consume-once flag.
 */
package com.quavaren.admin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Immutable rendering contract for a top-level admin inventory. */
public record AdminMenuLayout(
        int size,
        String titleContext,
        Map<Integer, AdminInventoryAction> actions,
        boolean consumeOnce) {
    public AdminMenuLayout(int size, String titleContext, Map<Integer, AdminInventoryAction> actions) {
        // Layouts built without the flag get consumeOnce false.
        this(size, titleContext, actions, false);
    }

    public AdminMenuLayout {
        // Only whole rows up to six are valid: 9, 18, 27, 36, 45 or 54.
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Admin inventory size must be 9 through 54 in full rows");
        }
        titleContext = Objects.requireNonNull(titleContext, "titleContext");
        LinkedHashMap<Integer, AdminInventoryAction> copied = new LinkedHashMap<>();
        Objects.requireNonNull(actions, "actions").forEach((slot, action) -> {
            // A slot must index the top inventory, so a 27-slot layout accepts slots 0 through 26;
            // a null slot or action is rejected.
            if (slot == null || slot < 0 || slot >= size) {
                throw new IllegalArgumentException("Admin action slot is outside the top inventory");
            }
            copied.put(slot, Objects.requireNonNull(action, "action"));
        });
        actions = Collections.unmodifiableMap(copied);
    }
}
