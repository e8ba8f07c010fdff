/*
 * Holds one enchantment as a vanilla namespaced key and a level. Construction rejects a key that
 * is null, longer than 256 chars or not "minecraft:" followed by a lowercase path, and any level
 * outside 1 through 255.
 */
package com.quavaren.rewards;

import java.util.Locale;

public record ItemRewardEnchantment(String key, int level) {
    private static final int MAX_MINECRAFT_KEY_LENGTH = 256;

    public ItemRewardEnchantment {
        if (key == null
                || key.length() > MAX_MINECRAFT_KEY_LENGTH
                || !key.equals(key.toLowerCase(Locale.ROOT))
                || !key.matches("minecraft:[a-z0-9._/-]+")) {
            throw new ItemRewardValidationException(
                    "Only canonical registered vanilla enchantment keys are supported"
            );
        }
        if (level < 1 || level > 255) {
            throw new ItemRewardValidationException(
                    "Enchantment level must be from 1 through 255"
            );
        }
    }
}
