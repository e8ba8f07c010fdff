/*
 * The three outcomes of resolving a click; only AVAILABLE carries an offer.
 */
package com.quavaren.shop;

public enum ShopPurchaseStatus {
    AVAILABLE,
    UNAVAILABLE,
    NOT_A_PURCHASE
}
