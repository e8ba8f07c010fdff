/*
 * Builds ShopSettings from integer config values, trying a fixed set of spawner and booster IDs
 * plus one transformation. Each key is read with -1 as its default, so an offer is created only
 * when all its values pass the same limits the offer records enforce. Anything missing or out of
 * range is skipped instead of failing the load.
 */
package com.quavaren.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class ShopSettingsReader {
    /**
     * Only these IDs are looked up; an entry under any other ID in config is never read.
     */
    private static final List<String> SPAWNERS = List.of(
        "skeleton", "zombie", "creeper", "blaze", "iron_golem", "cave_spider");
    private static final List<String> BOOSTERS = List.of("fang_2x", "fang_3x");

    private ShopSettingsReader() {}

    public static ShopSettings read(ShopConfigSource config) {
        ArrayList<SpawnerShopOffer> spawners = new ArrayList<>();
        for (String id : SPAWNERS) {
            int cost = config.getInt("shop.spawners." + id + ".cost", -1);
            if (cost >= 0) {
                // For example, the ID iron_golem becomes the offer named Iron Golem Spawner.
                spawners.add(new SpawnerShopOffer(id, title(id) + " Spawner", cost));
            }
        }

        ArrayList<BoosterShopOffer> boosters = new ArrayList<>();
        for (String id : BOOSTERS) {
            String path = "shop.boosters." + id;
            int cost = config.getInt(path + ".cost", -1);
            int multiplier = config.getInt(path + ".multiplier", -1);
            int duration = config.getInt(path + ".duration", -1);
            if (cost >= 0 && multiplier >= 2 && duration > 0) {
                boosters.add(new BoosterShopOffer(
                    id, "Fang Booster " + multiplier + "x", cost, multiplier, duration));
            }
        }

        int transformCost = config.getInt("shop.wolf-transformation.cost", -1);
        int transformDuration = config.getInt("shop.wolf-transformation.duration", -1);
        int transformCooldown = config.getInt("shop.wolf-transformation.cooldown", -1);
        Optional<TransformationShopOffer> transformation = Optional.empty();
        // Cooldown may be 0, but duration must be at least 1.
        if (transformCost >= 0 && transformDuration > 0 && transformCooldown >= 0) {
            transformation = Optional.of(
                new TransformationShopOffer(transformCost, transformDuration, transformCooldown));
        }

        return new ShopSettings(spawners, boosters, transformation);
    }

    private static String title(String id) {
        StringBuilder result = new StringBuilder(id.length());
        boolean capitalize = true;
        for (char character : id.toLowerCase(Locale.ROOT).toCharArray()) {
            if (character == '_') {
                result.append(' ');
                capitalize = true;
            } else {
                result.append(capitalize ? Character.toUpperCase(character) : character);
                capitalize = false;
            }
        }
        return result.toString();
    }
}
