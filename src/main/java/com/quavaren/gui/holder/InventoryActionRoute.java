/*
 * Records how one inventory click is handled: whether the inventory is owned, whether the event is
 * cancelled, and which action, if any, runs. The compact constructor rejects contradictory
 * combinations, and the three factories build the common valid ones.
 */
package com.quavaren.gui.holder;

import java.util.Objects;
import java.util.Optional;

/**
 * Immutable routing decision for one Bukkit inventory-click event.
 *
 * @param <A> action vocabulary selected by the top inventory holder
 */
public record InventoryActionRoute<A extends QuavaRenInventoryAction>(
    boolean owned,
    boolean cancel,
    Optional<A> action
) {

    public InventoryActionRoute {
        action = Objects.requireNonNull(action, "action");
        // For example, owned=false with cancel=true throws, so a foreign inventory is left
        // untouched. owned=true with cancel=false and no action is still accepted, though no
        // factory builds it.
        if (!owned && (cancel || action.isPresent())) {
            throw new IllegalArgumentException("A foreign inventory cannot be cancelled or dispatched");
        }
        if (action.isPresent() && !cancel) {
            throw new IllegalArgumentException("A dispatched GUI action must cancel the inventory event");
        }
    }

    public static <A extends QuavaRenInventoryAction> InventoryActionRoute<A> ignored() {
        return new InventoryActionRoute<>(false, false, Optional.empty());
    }

    public static <A extends QuavaRenInventoryAction> InventoryActionRoute<A> blocked() {
        return new InventoryActionRoute<>(true, true, Optional.empty());
    }

    public static <A extends QuavaRenInventoryAction> InventoryActionRoute<A> dispatch(final A action) {
        return new InventoryActionRoute<>(
            true,
            true,
            Optional.of(Objects.requireNonNull(action, "action"))
        );
    }
}
