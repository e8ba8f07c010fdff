/*
 * Outcomes of checking an NPC click against a binding session, from no session through a saved
 * binding to a failed save.
 */
package com.quavaren.crates;

public enum NpcBindingStatus {
    NO_SESSION,
    BOUND,
    EXPIRED,
    PERMISSION_DENIED,
    CRATE_UNAVAILABLE,
    INVALID_NPC_ID,
    PERSISTENCE_FAILED,
    OFF_THREAD
}
