/*
 * Turns decoded tag values into a booster definition only when the id and version equal the
 * current constants and both numbers are present.
 */
package com.quavaren.boosters;

import java.util.Objects;
import java.util.Optional;

public final class FangBoosterIdentityResolver {
    public Optional<FangBoosterDefinition> resolve(StoredFangBoosterIdentity stored) {
        Objects.requireNonNull(stored, "stored");
        if (!FangBoosterPersistentTags.CANONICAL_ID.equals(stored.boosterId())
                || !Integer.valueOf(FangBoosterPersistentTags.VERSION).equals(stored.version())
                || stored.multiplier() == null
                || stored.durationSeconds() == null) return Optional.empty();
        // The range check in the definition's constructor is reused here. For example, a stored
        // multiplier of 1 yields empty instead of an exception.
        try {
            return Optional.of(new FangBoosterDefinition(stored.multiplier(), stored.durationSeconds()));
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
    }
}
