/*
 * Immutable offer for buying a crate key; unlike the other offer types, its icon is supplied by
 * the caller, and every text field is checked on construction.
 */
package com.quavaren.shop;

public record CrateKeyShopOffer(String stableId, String displayName, String icon, int cost) implements ShopOffer {
    public CrateKeyShopOffer {
        requireText(stableId, "stableId");
        requireText(displayName, "displayName");
        requireText(icon, "icon");
        if (cost < 0) throw new IllegalArgumentException("cost cannot be negative");
    }
    @Override public ShopCategory category() { return ShopCategory.CRATE_KEYS; }
    /**
     * Shared blank check; the message names the failing field.
     */
    private static void requireText(String value, String name) {
        if (value == null || value.isBlank()) throw new IllegalArgumentException(name + " cannot be blank");
    }
}
