/*
 * Holds the crate, amount, player page and selected target players of a crate grant being set up.
 * Each with-method and toggleTarget returns a new draft, so every change passes the constructor's
 * checks again.
 */
package com.quavaren.admin;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Immutable draft of an admin crate grant. */
public record AdminGrantDraft(String crateId, int amount, int playerPage, Set<UUID> targetIds) {

    public AdminGrantDraft {
        if (crateId == null || crateId.isBlank()) throw new IllegalArgumentException("Grant crate ID cannot be blank");
        if (amount < 1 || amount > 64) throw new IllegalArgumentException("Grant amount must be from 1 through 64");
        if (playerPage < 0) throw new IllegalArgumentException("Player page cannot be negative");
        // Set.copyOf makes the targets unmodifiable and rejects null members; the insertion order
        // built in toggleTarget is not kept.
        targetIds = Set.copyOf(Objects.requireNonNull(targetIds, "targetIds"));
    }

    public AdminGrantDraft toggleTarget(UUID targetId) {
        Objects.requireNonNull(targetId, "targetId");
        var updated = new LinkedHashSet<>(targetIds);
        // remove returns false when the ID is absent, so a single call toggles: a selected player
        // is dropped and an unselected one is added.
        if (!updated.remove(targetId)) updated.add(targetId);
        return new AdminGrantDraft(crateId, amount, playerPage, updated);
    }

    public AdminGrantDraft withAmount(int newAmount) {
        return new AdminGrantDraft(crateId, newAmount, playerPage, targetIds);
    }

    public AdminGrantDraft withCrate(String newCrateId) {
        return new AdminGrantDraft(newCrateId, amount, playerPage, targetIds);
    }

    public AdminGrantDraft withPage(int newPage) {
        return new AdminGrantDraft(crateId, amount, newPage, targetIds);
    }
}
