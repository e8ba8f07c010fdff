/*
 * Immutable spawner offer whose ID doubles as the entity type; the constructor rejects blank text
 * and negative cost.
 */
package com.quavaren.shop;

import java.util.Locale;

public record SpawnerShopOffer(String stableId, String displayName, int cost) implements ShopOffer {
    public SpawnerShopOffer {
        if (stableId == null || stableId.isBlank() || displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Spawner IDs and names cannot be blank");
        }
        if (cost < 0) throw new IllegalArgumentException("cost cannot be negative");
    }

    @Override public ShopCategory category() { return ShopCategory.SPAWNERS; }
    @Override public String icon() { return "SPAWNER"; }
    /**
     * Upper-cases the ID in the root locale, so cave_spider gives CAVE_SPIDER.
     */
    public String entityType() { return stableId.toUpperCase(Locale.ROOT); }
}
