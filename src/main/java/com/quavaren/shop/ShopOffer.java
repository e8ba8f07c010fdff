/*
 * Common view over the four offer kinds, used for listing, layout and purchase resolution.
 */
package com.quavaren.shop;

public sealed interface ShopOffer permits CrateKeyShopOffer, SpawnerShopOffer, BoosterShopOffer, TransformationShopOffer {
    ShopCategory category();
    String stableId();
    String displayName();
    String icon();
    int cost();
}
