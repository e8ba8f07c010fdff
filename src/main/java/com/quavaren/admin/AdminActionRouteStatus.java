package com.quavaren.admin;

/** Outcome states of an admin inventory action route. */
public enum AdminActionRouteStatus {
    /**
     * The only status a non-owned route may carry.
     */
    FOREIGN,
    BLOCKED,
    PERMISSION_DENIED,
    STALE_SESSION,
    EXPIRED_SESSION,
    DISPATCH
}
