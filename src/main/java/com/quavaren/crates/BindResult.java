/*
 * Holds the crate and NPC ids of a bind request, and turns a null previous crate id into an empty
 * Optional.
 */
package com.quavaren.crates;

import java.util.Optional;

/** Result of a bind request. */
public record BindResult(String crateId, String npcId, Optional<String> previousCrateId) {
    public BindResult {
        previousCrateId = previousCrateId == null ? Optional.empty() : previousCrateId;
    }
}
