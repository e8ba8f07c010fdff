/*
 * Passes the owner ID, the KeysWalletAction class and a slot-to-action map to the generic typed
 * inventory holder.
 */
package com.quavaren.keys;

import com.quavaren.gui.holder.TypedActionInventoryHolder;

import java.util.Map;
import java.util.UUID;

public final class KeysWalletHolder extends TypedActionInventoryHolder<KeysWalletAction> {
    public KeysWalletHolder(UUID ownerId, Map<Integer, KeysWalletAction> actions) {
        super(ownerId, KeysWalletAction.class, actions);
    }
}
