/*
 * Result of resolving a click: a status plus an offer. The constructor ties the two so that an
 * offer is present exactly when the status is AVAILABLE.
 */
package com.quavaren.shop;

import java.util.Objects;
import java.util.Optional;

public record ShopPurchaseResolution(ShopPurchaseStatus status, Optional<ShopOffer> offer) {
    public ShopPurchaseResolution {
        status = Objects.requireNonNull(status, "status");
        offer = Objects.requireNonNull(offer, "offer");
        if ((status == ShopPurchaseStatus.AVAILABLE) != offer.isPresent()) {
            throw new IllegalArgumentException("Only available purchases carry an offer");
        }
    }

    /**
     * Optional.of throws on a null offer, so available never wraps nothing.
     */
    public static ShopPurchaseResolution available(ShopOffer offer) {
        return new ShopPurchaseResolution(ShopPurchaseStatus.AVAILABLE, Optional.of(offer));
    }

    public static ShopPurchaseResolution unavailable() {
        return new ShopPurchaseResolution(ShopPurchaseStatus.UNAVAILABLE, Optional.empty());
    }

    /**
     * For actions such as navigation that buy nothing.
     */
    public static ShopPurchaseResolution notAPurchase() {
        return new ShopPurchaseResolution(ShopPurchaseStatus.NOT_A_PURCHASE, Optional.empty());
    }
}
