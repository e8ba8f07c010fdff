/*
 * An immutable award of a positive number of keys for one crate; the constructor rejects blank
 * crate ids, blank display names and amounts below one.
 */
package com.quavaren.managers;

public record HourlyKeyDropAward(String crateId, String displayName, int amount) {

    public HourlyKeyDropAward {
        if (crateId == null || crateId.isBlank()) {
            throw new IllegalArgumentException("crateId cannot be blank");
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("displayName cannot be blank");
        }
        if (amount < 1) {
            throw new IllegalArgumentException("amount must be positive");
        }
    }
}
