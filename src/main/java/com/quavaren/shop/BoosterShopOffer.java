/*
 * Immutable booster offer in the BOOSTERS category; construction fails fast on bad text or
 * numbers, and every instance reports the same fixed icon.
 */
package com.quavaren.shop;

public record BoosterShopOffer(String stableId, String displayName, int cost, int multiplier, int durationSeconds)
        implements ShopOffer {
    public BoosterShopOffer {
        if (stableId == null || stableId.isBlank() || displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Booster IDs and names cannot be blank");
        }
        // Zero cost passes, but a multiplier of 1 or a zero-second duration is rejected.
        if (cost < 0 || multiplier < 2 || durationSeconds < 1) {
            throw new IllegalArgumentException("Invalid booster settings");
        }
    }

    @Override
    public ShopCategory category() {
        return ShopCategory.BOOSTERS;
    }

    @Override
    public String icon() {
        return "NETHER_STAR";
    }
}
