package com.quavaren.shop;

/**
 * Minimal integer configuration accessor used when reading shop settings.
 */
@FunctionalInterface
public interface ShopConfigSource {
    /**
     * ShopSettingsReader passes -1 as the default, so a missing key disables that offer.
     */
    int getInt(String path, int defaultValue);
}
