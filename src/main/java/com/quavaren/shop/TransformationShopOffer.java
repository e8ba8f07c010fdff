/*
 * The single wolf transformation offer. Its ID, name and icon are fixed, so only cost, duration
 * and cooldown vary, and each is bounds-checked on construction.
 */
package com.quavaren.shop;

public record TransformationShopOffer(int cost, int durationSeconds, int cooldownSeconds) implements ShopOffer {
    public TransformationShopOffer {
        if (cost < 0 || durationSeconds < 1 || cooldownSeconds < 0) {
            throw new IllegalArgumentException("Invalid transformation settings");
        }
    }

    @Override public ShopCategory category() { return ShopCategory.TRANSFORMATION; }
    @Override public String stableId() { return "wolf-transformation"; }
    @Override public String displayName() { return "Wolf Transformation"; }
    @Override public String icon() { return "WOLF_SPAWN_EGG"; }
}
