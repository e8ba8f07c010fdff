/*
 * Turns a buy action back into an offer taken from the current crate definitions and settings, so
 * price and eligibility come from server state at resolution time rather than from the menu that
 * was clicked. An unmatched ID, an inactive or shop-disabled crate, or a missing transformation
 * yields UNAVAILABLE. Actions that are not purchases yield NOT_A_PURCHASE.
 */
package com.quavaren.shop;

import com.quavaren.crates.CrateDefinition;

import java.util.List;
import java.util.Objects;

/**
 * Resolves a purchase click to a server-side offer. Unknown IDs intentionally fail closed.
 */
public final class ShopPurchaseResolver {
    private ShopPurchaseResolver() {}

    public static ShopPurchaseResolution resolve(
            ShopInventoryAction action,
            List<CrateDefinition> currentCrates,
            ShopSettings currentSettings) {
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(currentCrates, "currentCrates");
        Objects.requireNonNull(currentSettings, "currentSettings");

        if (action instanceof ShopInventoryAction.BuyCrateKey buyCrate) {
            // The crate is rebuilt into an offer with the same fields ShopCatalog uses. A crate
            // disabled after the menu opened is therefore refused, and a repriced one resolves at
            // its current cost.
            return currentCrates.stream()
                    .filter(crate -> crate.id().equals(buyCrate.crateId()))
                    .filter(crate -> crate.active() && crate.shopEnabled())
                    .map(crate -> new CrateKeyShopOffer(
                            crate.id(), crate.displayName(), crate.icon(), crate.shopCost()))
                    .findFirst()
                    .map(ShopPurchaseResolution::available)
                    .orElseGet(ShopPurchaseResolution::unavailable);
        }
        if (action instanceof ShopInventoryAction.BuySpawner buySpawner) {
            // With duplicate IDs, the first matching entry in settings order wins.
            return currentSettings.spawners().stream()
                    .filter(offer -> offer.stableId().equals(buySpawner.offerId()))
                    .findFirst()
                    .map(ShopPurchaseResolution::available)
                    .orElseGet(ShopPurchaseResolution::unavailable);
        }
        if (action instanceof ShopInventoryAction.BuyBooster buyBooster) {
            return currentSettings.boosters().stream()
                    .filter(offer -> offer.stableId().equals(buyBooster.offerId()))
                    .findFirst()
                    .map(ShopPurchaseResolution::available)
                    .orElseGet(ShopPurchaseResolution::unavailable);
        }
        if (action instanceof ShopInventoryAction.BuyTransformation) {
            return currentSettings.transformation()
                    .map(ShopPurchaseResolution::available)
                    .orElseGet(ShopPurchaseResolution::unavailable);
        }
        return ShopPurchaseResolution.notAPurchase();
    }
}
