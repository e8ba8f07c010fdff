/*
 * Identifies one version of an ability: the id must pass AbilityIds.require, and contractVersion
 * must be 1 to 65,535 inclusive. Keys are equal only when both parts match, so area-mine v1 and v2
 * are separate catalog entries.
 */
package com.quavaren.customitems.ability;

/** Immutable identifier for one version of an ability contract. */
public record AbilityKey(String id, int contractVersion) {
    public static final int MAX_CONTRACT_VERSION = 65_535;

    public AbilityKey {
        id = AbilityIds.require(id, "Ability ID");
        if (contractVersion < 1 || contractVersion > MAX_CONTRACT_VERSION) {
            throw new AbilityValidationException(
                    "Ability contract version must be from 1 to " + MAX_CONTRACT_VERSION);
        }
    }
}
