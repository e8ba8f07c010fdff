/*
 * Holds the configured spawner, booster and transformation offers. The constructor rejects nulls
 * and stores unmodifiable copies of both lists, and empty() gives a shop with no offers.
 */
package com.quavaren.shop;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public record ShopSettings(
    List<SpawnerShopOffer> spawners,
    List<BoosterShopOffer> boosters,
    Optional<TransformationShopOffer> transformation
) {
    public ShopSettings {
        spawners = List.copyOf(Objects.requireNonNull(spawners, "spawners"));
        boosters = List.copyOf(Objects.requireNonNull(boosters, "boosters"));
        transformation = Objects.requireNonNull(transformation, "transformation");
    }

    public static ShopSettings empty() {
        return new ShopSettings(List.of(), List.of(), Optional.empty());
    }
}
