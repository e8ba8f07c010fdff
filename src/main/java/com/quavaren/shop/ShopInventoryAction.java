/*
 * Closed set of click actions the shop menus attach to inventory slots: opening a category,
 * paging, buying one of the four offer kinds, going back and closing. The constructors reject null
 * categories, negative pages and blank offer IDs, so every built action is well formed.
 */
package com.quavaren.shop;

import com.quavaren.gui.holder.QuavaRenInventoryAction;

import java.util.Objects;

public sealed interface ShopInventoryAction extends QuavaRenInventoryAction
        permits ShopInventoryAction.OpenCategory, ShopInventoryAction.Navigate, ShopInventoryAction.BuyCrateKey,
        ShopInventoryAction.BuySpawner, ShopInventoryAction.BuyBooster, ShopInventoryAction.BuyTransformation,
        ShopInventoryAction.Back, ShopInventoryAction.Close {
    record OpenCategory(ShopCategory category) implements ShopInventoryAction {
        public OpenCategory { Objects.requireNonNull(category, "category"); }
    }
    record Navigate(ShopCategory category, int page) implements ShopInventoryAction {
        public Navigate {
            Objects.requireNonNull(category, "category");
            if (page < 0) throw new IllegalArgumentException("page cannot be negative");
        }
    }
    record BuyCrateKey(String crateId) implements ShopInventoryAction {
        public BuyCrateKey { crateId = requireId(crateId); }
    }
    record BuySpawner(String offerId) implements ShopInventoryAction {
        public BuySpawner { offerId = requireId(offerId); }
    }
    record BuyBooster(String offerId) implements ShopInventoryAction {
        public BuyBooster { offerId = requireId(offerId); }
    }
    /**
     * The transformation offer has one fixed ID, so this purchase carries no argument.
     */
    record BuyTransformation() implements ShopInventoryAction {}
    record Back() implements ShopInventoryAction {}
    record Close() implements ShopInventoryAction {}

    /**
     * Shared by the buy records; returns the ID unchanged when it has any non-blank text.
     */
    private static String requireId(String id) {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("A stable offer ID is required");
        return id;
    }
}
