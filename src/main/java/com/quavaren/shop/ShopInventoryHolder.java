/*
 * Shop menu holder: hands the owner ID and the slot-to-action map to the generic typed holder,
 * with the action type fixed to ShopInventoryAction.
 */
package com.quavaren.shop;

import com.quavaren.gui.holder.TypedActionInventoryHolder;

import java.util.Map;
import java.util.UUID;

public final class ShopInventoryHolder extends TypedActionInventoryHolder<ShopInventoryAction> {
    public ShopInventoryHolder(UUID ownerId, Map<Integer, ShopInventoryAction> actions) {
        super(ownerId, ShopInventoryAction.class, actions);
    }
}
