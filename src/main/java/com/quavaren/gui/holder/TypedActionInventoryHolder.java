/*
 * Base holder that ties an inventory to one owner UUID, one action class and an immutable map from
 * raw slot to action. The constructor validates and copies the map. The inventory is attached
 * afterwards through attach, exactly once, and getInventory throws until then. actionAt is
 * package-private and serves lookups from this package.
 */
package com.quavaren.gui.holder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.inventory.Inventory;

/**
 * Base for QuavaRen-owned inventories with a typed slot-to-action map.
 *
 * @param <A> the only action vocabulary dispatchable by this holder
 */
public abstract class TypedActionInventoryHolder<A extends QuavaRenInventoryAction>
    implements QuavaRenInventoryHolder {

    private final UUID ownerId;

    private final Class<A> actionType;

    private final Map<Integer, A> actions;

    private Inventory inventory;

    protected TypedActionInventoryHolder(
        final UUID ownerId,
        final Class<A> actionType,
        final Map<Integer, A> actions
    ) {
        this.ownerId = Objects.requireNonNull(ownerId, "ownerId");
        this.actionType = Objects.requireNonNull(actionType, "actionType");
        Objects.requireNonNull(actions, "actions");

        // The copy goes into a LinkedHashMap, so later changes to the caller's map do not reach
        // this holder and the source's iteration order is kept. Slots have no upper bound here.
        final LinkedHashMap<Integer, A> copied = new LinkedHashMap<>();
        actions.forEach((slot, action) -> {
            if (slot == null || slot < 0) {
                throw new IllegalArgumentException("GUI action slot cannot be null or negative");
            }
            // actionType.cast throws ClassCastException for an action of another class, so even a
            // raw or unchecked map cannot hold a foreign vocabulary. A null action throws
            // NullPointerException.
            copied.put(slot, actionType.cast(Objects.requireNonNull(action, "action")));
        });
        this.actions = Collections.unmodifiableMap(copied);
    }

    public final UUID ownerId() {
        return this.ownerId;
    }

    public final Class<A> actionType() {
        return this.actionType;
    }

    public final Map<Integer, A> actions() {
        return this.actions;
    }

    final Optional<A> actionAt(final int rawSlot) {
        return Optional.ofNullable(this.actions.get(rawSlot));
    }

    /**
     * Performs the one-time self-reference after inventory creation.
     */
    public final synchronized void attach(final Inventory inventory) {
        Objects.requireNonNull(inventory, "inventory");
        if (this.inventory != null) {
            throw new IllegalStateException("The holder inventory is already attached");
        }
        this.inventory = inventory;
    }

    /**
     * Returns the attached inventory.
     *
     * @return never null after successful attachment
     */
    @Override
    public final synchronized Inventory getInventory() {
        if (this.inventory == null) {
            throw new IllegalStateException("The holder inventory has not been attached yet");
        }
        return this.inventory;
    }
}
