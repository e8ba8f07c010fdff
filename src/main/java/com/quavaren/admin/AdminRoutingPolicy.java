/*
 * Decides what an admin inventory click may do. Holders that are not admin holders come back as
 * foreign. InventoryRoutingPolicy then maps the click to an AdminInventoryAction, then the
 * permission check runs, and last the session token is checked in AdminSessionBook. The session
 * check comes last because authorize can use up a single-use session, so it runs only once a real,
 * permitted action is in hand.
 */
package com.quavaren.admin;

import com.quavaren.gui.holder.InventoryRoutingPolicy;

import java.util.Objects;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Claims only QuavaRen admin holders and applies permission and session rules.
 */
public final class AdminRoutingPolicy {
    private AdminRoutingPolicy() {}

    /**
     * A failed permission check also cancels the actor's session, so regaining permission needs a
     * new session. Only EXPIRED maps to EXPIRED_SESSION; no session or a token mismatch both
     * report STALE_SESSION.
     */
    public static AdminActionRoute routeClick(final Object topHolder, final UUID actorId, final int rawSlot,
                                              final int topSize, final boolean eventAlreadyCancelled,
                                              final boolean supportedClick,
                                              final BooleanSupplier permissionCheck,
                                              final AdminSessionBook sessions) {
        Objects.requireNonNull(permissionCheck, "permissionCheck"); Objects.requireNonNull(sessions, "sessions");
        if (!(topHolder instanceof AdminInventoryHolder holder)) return AdminActionRoute.foreign();
        final var typed = InventoryRoutingPolicy.routeClick(holder, AdminInventoryAction.class, actorId, rawSlot,
                topSize, eventAlreadyCancelled, supportedClick);
        if (typed.action().isEmpty()) return AdminActionRoute.blocked(AdminActionRouteStatus.BLOCKED);
        if (!permitted(permissionCheck)) { sessions.cancel(actorId); return AdminActionRoute.blocked(
                AdminActionRouteStatus.PERMISSION_DENIED); }
        final var session = sessions.authorize(actorId, holder.sessionToken());
        if (session == AdminSessionStatus.EXPIRED) return AdminActionRoute.blocked(AdminActionRouteStatus.EXPIRED_SESSION);
        if (session != AdminSessionStatus.AUTHORIZED) return AdminActionRoute.blocked(
                AdminActionRouteStatus.STALE_SESSION);
        return AdminActionRoute.dispatch(typed.action().orElseThrow());
    }

    /**
     * A check that throws a runtime exception or linkage error counts as denied rather than
     * failing the click.
     */
    private static boolean permitted(final BooleanSupplier permissionCheck) {
        try { return permissionCheck.getAsBoolean(); }
        catch (final RuntimeException | LinkageError ignored) { return false; }
    }
}
