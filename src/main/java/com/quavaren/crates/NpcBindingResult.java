/*
 * Carries the status of an NPC binding attempt; the factories give a crate ID only for BOUND and a
 * cause only for PERSISTENCE_FAILED.
 */
package com.quavaren.crates;

import java.util.Objects;
import java.util.Optional;

/** Outcome of an NPC click checked against a bind-next-click session. */
public record NpcBindingResult(NpcBindingStatus status, Optional<String> crateId, Optional<Throwable> cause) {
    /**
     * The Optionals themselves may not be null; an absent value must be an empty Optional.
     */
    public NpcBindingResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(crateId, "crateId");
        Objects.requireNonNull(cause, "cause");
    }

    static NpcBindingResult of(NpcBindingStatus status) {
        return new NpcBindingResult(status, Optional.empty(), Optional.empty());
    }

    static NpcBindingResult bound(String crateId) {
        return new NpcBindingResult(NpcBindingStatus.BOUND, Optional.of(crateId), Optional.empty());
    }

    static NpcBindingResult persistenceFailed(Throwable cause) {
        return new NpcBindingResult(NpcBindingStatus.PERSISTENCE_FAILED, Optional.empty(), Optional.of(cause));
    }
}
