/*
 * Describes how an admin inventory click is routed. The three factories build an unowned foreign
 * route, an owned cancelled route with a given status and no action, or an owned cancelled
 * DISPATCH route carrying the action to run.
 */
package com.quavaren.admin;

import java.util.Objects;
import java.util.Optional;

/** Classifies an admin inventory interaction as foreign, blocked, or a dispatched action. */
public record AdminActionRoute(
        boolean owned,
        boolean cancel,
        AdminActionRouteStatus status,
        Optional<AdminInventoryAction> action) {

    /**
     * The compact constructor rejects inconsistent combinations, so every route, however it is
     * built, keeps the two rules below.
     */
    public AdminActionRoute {
        Objects.requireNonNull(status, "status");
        action = Objects.requireNonNull(action, "action");
        // An unowned route must have exactly the foreign shape: not cancelled, no action and
        // FOREIGN status.
        if (!owned && (cancel || action.isPresent() || status != AdminActionRouteStatus.FOREIGN)) {
            throw new IllegalArgumentException("Foreign inventories cannot dispatch or be cancelled");
        }
        // An action needs both DISPATCH status and cancel set, which dispatch(a) satisfies;
        // blocked(DISPATCH) is also accepted but carries no action.
        if (action.isPresent() && (status != AdminActionRouteStatus.DISPATCH || !cancel)) {
            throw new IllegalArgumentException("Only a cancelled dispatch route may carry an action");
        }
    }

    static AdminActionRoute foreign() {
        return new AdminActionRoute(false, false, AdminActionRouteStatus.FOREIGN, Optional.empty());
    }

    static AdminActionRoute blocked(AdminActionRouteStatus status) {
        return new AdminActionRoute(true, true, status, Optional.empty());
    }

    static AdminActionRoute dispatch(AdminInventoryAction action) {
        return new AdminActionRoute(
                true,
                true,
                AdminActionRouteStatus.DISPATCH,
                Optional.of(Objects.requireNonNull(action, "action")));
    }
}
