/*
 * Maps shop menus to slot numbers. The root menu has one button per category plus close. A
 * category page fills a fixed content grid with purchase actions, then adds paging and back
 * controls. Offers become actions by their concrete type, so the maps carry only stable IDs, not
 * prices, leaving the offer lookup to purchase resolution.
 */
package com.quavaren.shop;

import com.quavaren.libs.common.gui.model.PageSlice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ShopInventoryLayout {
    /**
     * These are 21 slots in fill order: three runs of seven, with each run starting nine slots
     * after the previous one.
     */
    public static final List<Integer> CONTENT_SLOTS = List.of(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34);

    private ShopInventoryLayout() {}

    public static Map<Integer, ShopInventoryAction> rootActions() {
        LinkedHashMap<Integer, ShopInventoryAction> result = new LinkedHashMap<>();
        result.put(19, new ShopInventoryAction.OpenCategory(ShopCategory.CRATE_KEYS));
        result.put(21, new ShopInventoryAction.OpenCategory(ShopCategory.SPAWNERS));
        result.put(23, new ShopInventoryAction.OpenCategory(ShopCategory.BOOSTERS));
        result.put(25, new ShopInventoryAction.OpenCategory(ShopCategory.TRANSFORMATION));
        result.put(49, new ShopInventoryAction.Close());
        return Collections.unmodifiableMap(result);
    }

    public static Map<Integer, ShopInventoryAction> categoryActions(
            ShopCategory category, PageSlice<ShopOffer> page) {
        Objects.requireNonNull(category, "category");
        Objects.requireNonNull(page, "page");
        // A page with more than 21 items would have no slot for the extra items, so it is rejected
        // instead of truncated.
        if (page.items().size() > CONTENT_SLOTS.size()) {
            throw new IllegalArgumentException("The page exceeds the shop content area");
        }

        LinkedHashMap<Integer, ShopInventoryAction> result = new LinkedHashMap<>();
        // Item index i goes to CONTENT_SLOTS[i]; for example, the eighth item (index 7) lands in
        // slot 19.
        for (int index = 0; index < page.items().size(); index++) {
            result.put(CONTENT_SLOTS.get(index), purchaseAction(page.items().get(index)));
        }
        // Previous sits at 45 and next at 53 only when that page exists. Back always takes 49, the
        // slot the root menu uses for close.
        if (page.hasPrevious()) {
            result.put(45, new ShopInventoryAction.Navigate(category, page.pageIndex() - 1));
        }
        result.put(49, new ShopInventoryAction.Back());
        if (page.hasNext()) {
            result.put(53, new ShopInventoryAction.Navigate(category, page.pageIndex() + 1));
        }
        return Collections.unmodifiableMap(result);
    }

    private static ShopInventoryAction purchaseAction(ShopOffer offer) {
        if (offer instanceof CrateKeyShopOffer crate) {
            return new ShopInventoryAction.BuyCrateKey(crate.stableId());
        }
        if (offer instanceof SpawnerShopOffer spawner) {
            return new ShopInventoryAction.BuySpawner(spawner.stableId());
        }
        if (offer instanceof BoosterShopOffer booster) {
            return new ShopInventoryAction.BuyBooster(booster.stableId());
        }
        if (offer instanceof TransformationShopOffer) {
            return new ShopInventoryAction.BuyTransformation();
        }
        throw new IllegalArgumentException(
                "Unsupported shop offer type: " + offer.getClass().getName());
    }
}
