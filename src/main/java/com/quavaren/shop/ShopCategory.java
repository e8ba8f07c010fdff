/*
 * The four shop sections; each offer record reports exactly one of them.
 */
package com.quavaren.shop;

public enum ShopCategory { CRATE_KEYS, SPAWNERS, BOOSTERS, TRANSFORMATION }
