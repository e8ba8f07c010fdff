package com.quavaren.gui.holder;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Standalone routing decision logic for QuavaRen-owned Bukkit inventories.
 */
public final class InventoryRoutingPolicy {

    private InventoryRoutingPolicy() {
    }

    /**
     * Routes a top-inventory click without passing it through Bukkit.
     *
     * <p>Owned inventories whose clicked slot has no action are still cancelled,
     * so inactive slots never allow vanilla item movement.</p>
     */
    public static <A extends QuavaRenInventoryAction> InventoryActionRoute<A> routeClick(
        final Object topHolder,
        final Class<A> expectedActionType,
        final UUID actorId,
        final int rawSlot,
        final int topSize,
        final boolean eventAlreadyCancelled,
        final boolean supportedClick
    ) {
        Objects.requireNonNull(expectedActionType, "expectedActionType");
        // Holders that are not typed action holders, or that use another action vocabulary, are
        // ignored so other listeners handle them untouched.
        if (
            !(topHolder instanceof TypedActionInventoryHolder<?> rawHolder)
                || !rawHolder.actionType().equals(expectedActionType)
        ) {
            return InventoryActionRoute.ignored();
        }
        // From here the inventory is owned, so every rejection cancels. This covers other players,
        // events already cancelled, unsupported clicks and slots outside the top inventory; with
        // topSize 27, rawSlot 27 is the first bottom slot.
        if (
            actorId == null
                || !rawHolder.ownerId().equals(actorId)
                || eventAlreadyCancelled
                || !supportedClick
                || rawSlot < 0
                || rawSlot >= topSize
        ) {
            return InventoryActionRoute.blocked();
        }

        // The cast cannot fail: actionType equals expectedActionType, and the holder constructor
        // cast every action to it.
        return rawHolder.actionAt(rawSlot)
            .map(expectedActionType::cast)
            .map(InventoryActionRoute::dispatch)
            .orElseGet(InventoryActionRoute::blocked);
    }

    /**
     * Detects whether a drag on an owned inventory touches at least one of its
     * top slots.
     */
    public static <A extends QuavaRenInventoryAction> boolean shouldCancelTopDrag(
        final Object topHolder,
        final Class<A> expectedActionType,
        final Set<Integer> rawSlots,
        final int topSize
    ) {
        Objects.requireNonNull(expectedActionType, "expectedActionType");
        Objects.requireNonNull(rawSlots, "rawSlots");
        if (
            !(topHolder instanceof TypedActionInventoryHolder<?> rawHolder)
                || !rawHolder.actionType().equals(expectedActionType)
        ) {
            return false;
        }

        // Null entries and bottom-inventory slots are skipped. One top slot is enough to cancel
        // the whole drag, and an empty set returns false.
        for (final Integer rawSlot : rawSlots) {
            if (rawSlot != null && rawSlot >= 0 && rawSlot < topSize) {
                return true;
            }
        }
        return false;
    }
}
