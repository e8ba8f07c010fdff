/*
 * Records one enchantment's canonical key, native level range and the keys it conflicts with. The
 * compact constructor validates these and stores the conflicts as an unmodifiable,
 * insertion-ordered copy. The canonical-key rule is package-visible, and the catalog uses it for
 * trim keys as well.
 */
package com.quavaren.admin.reward;

import com.quavaren.rewards.ItemRewardValidationException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/** Canonical enchantment metadata. */
public record ItemRewardEnchantmentDescriptor(String key, int startLevel, int maxLevel, Set<String> conflictKeys) {
    /** Defensively copies conflicts and rejects impossible level ranges. */
    public ItemRewardEnchantmentDescriptor {
        Objects.requireNonNull(key, "key");
        requireCanonicalKey(key, "enchantment key");
        // For example, start 1 with max 5 passes, while start 0, max 256, or start 3 with max 2
        // fails.
        if (startLevel < 1 || startLevel > maxLevel || maxLevel > 255) {
            throw new ItemRewardValidationException("Enchantment levels must satisfy 1 <= start <= max <= 255");
        }
        LinkedHashSet<String> copiedConflicts = new LinkedHashSet<>();
        for (String conflictKey : Objects.requireNonNull(conflictKeys, "conflictKeys")) {
            Objects.requireNonNull(conflictKey, "conflictKey");
            requireCanonicalKey(conflictKey, "enchantment conflict key");
            if (conflictKey.equals(key)) {
                throw new ItemRewardValidationException("An enchantment cannot conflict with itself");
            }
            if (!copiedConflicts.add(conflictKey)) {
                throw new ItemRewardValidationException("Enchantment conflict keys must be unique");
            }
        }
        // Reassigning the parameter makes the record keep the copy, so later changes to the
        // caller's set have no effect.
        conflictKeys = Collections.unmodifiableSet(copiedConflicts);
    }

    static void requireCanonicalKey(String key, String field) {
        // matches requires the whole key to fit, so the key must start with the minecraft:
        // namespace and use only lowercase letters, digits and . _ / - after it.
        if (!key.matches("minecraft:[a-z0-9._/-]+")) {
            throw new ItemRewardValidationException("Invalid canonical vanilla " + field + ": " + key);
        }
    }
}
