/*
 * Outcomes of opening a binding session: started, crate missing or inactive, or called off the
 * primary thread.
 */
package com.quavaren.crates;

public enum NpcBindingStartStatus {
    STARTED,
    CRATE_UNAVAILABLE,
    OFF_THREAD
}
