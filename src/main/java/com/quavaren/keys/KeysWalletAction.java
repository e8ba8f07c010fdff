/*
 * Click actions for the key wallet screen: go to a non-negative page number, or close. The sealed
 * permits clause allows only these two records.
 */
package com.quavaren.keys;

import com.quavaren.gui.holder.QuavaRenInventoryAction;

public sealed interface KeysWalletAction extends QuavaRenInventoryAction
        permits KeysWalletAction.Navigate, KeysWalletAction.Close {
    record Navigate(int page) implements KeysWalletAction {
        public Navigate {
            if (page < 0) {
                throw new IllegalArgumentException("page cannot be negative");
            }
        }
    }

    record Close() implements KeysWalletAction {
    }
}
