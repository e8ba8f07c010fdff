/*
 * Carries a stored booster's id, version, multiplier and duration, and the boxed fields allow
 * null.
 */
package com.quavaren.boosters;

public record StoredFangBoosterIdentity(
        String boosterId,
        Integer version,
        Integer multiplier,
        Long durationSeconds
) {
}
