/*
 * Builds the read-only list of offers shown for one shop category. Crate keys are derived on the
 * fly from the active, shop-enabled crate definitions, while spawners, boosters and the optional
 * transformation come straight from the loaded settings.
 */
package com.quavaren.shop;

import com.quavaren.crates.CrateDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ShopCatalog {
    private ShopCatalog() {}

    public static List<ShopOffer> offers(ShopCategory category, List<CrateDefinition> crates, ShopSettings settings) {
        Objects.requireNonNull(category, "category"); Objects.requireNonNull(crates, "crates"); Objects.requireNonNull(settings, "settings");
        ArrayList<ShopOffer> result = new ArrayList<>();
        switch (category) {
            case CRATE_KEYS -> crates.stream().filter(crate -> crate.active() && crate.shopEnabled())
                .map(crate -> new CrateKeyShopOffer(crate.id(), crate.displayName(), crate.icon(), crate.shopCost()))
                .forEach(result::add);
            case SPAWNERS -> result.addAll(settings.spawners());
            case BOOSTERS -> result.addAll(settings.boosters());
            case TRANSFORMATION -> settings.transformation().ifPresent(result::add);
        }
        // Copied so callers get an unmodifiable list that later changes to result cannot touch.
        return List.copyOf(result);
    }
}
