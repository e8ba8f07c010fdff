/*
 * Wallet row status: active crate, inactive crate, or no matching crate.
 */
package com.quavaren.keys;

public enum KeyWalletState {
    AVAILABLE,
    UNAVAILABLE,
    RETIRED
}
