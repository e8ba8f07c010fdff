/*
 * Overall grant outcome: a tallied completion level or an early pre-check refusal.
 */
package com.quavaren.admin;

public enum AdminKeyGrantStatus {
    COMPLETED,
    PARTIAL_FAILURE,
    FAILED,
    NO_TARGETS,
    PERMISSION_DENIED,
    CRATE_UNAVAILABLE
}
