/*
 * Computes a tool's new enchantment list when an admin raises or lowers one vanilla enchantment by
 * a single level. adjust parses every current entry with parseEntry into an insertion-ordered map,
 * rejecting unknown or duplicate keys, changes the target level, and re-encodes the entries as
 * "key:level" strings. The caller's predicate decides which keys are known. isKnown turns any
 * exception from that predicate into an IllegalArgumentException, so every input problem reaches
 * the caller as that one type.
 */
package com.quavaren.admin.config;

import com.quavaren.libs.common.tool.ConfiguredEnchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public final class AdminToolEnchantPlanner {
    /**
     * The same cap bounds parsed entries and increments.
     */
    private static final int MAX_LEVEL = 255;

    private AdminToolEnchantPlanner() {}

    public static List<String> adjust(
            List<String> current, String namespacedKey, int direction,
            Predicate<String> knownVanillaKey) {
        Objects.requireNonNull(current, "current");
        Objects.requireNonNull(knownVanillaKey, "knownVanillaKey");
        if (direction != -1 && direction != 1) {
            throw new IllegalArgumentException("Direction must be -1 or 1");
        }
        String key = canonicalActionKey(namespacedKey);
        if (!isKnown(key, knownVanillaKey)) {
            throw new IllegalArgumentException("Unknown registered vanilla enchantment key");
        }
        LinkedHashMap<String, Integer> levels = new LinkedHashMap<>();
        for (String encoded : current) {
            ConfiguredEnchantment entry = parseEntry(encoded);
            if (!isKnown(entry.key(), knownVanillaKey)) {
                throw new IllegalArgumentException("Current list contains an unknown vanilla enchantment key");
            }
            if (levels.putIfAbsent(entry.key(), entry.level()) != null) {
                throw new IllegalArgumentException("Duplicate current enchantment key");
            }
        }
        int oldLevel = levels.getOrDefault(key, 0);
        // Raising an absent key gives level 1, appended at the end of the map; raising 255 stays
        // at 255. Lowering 1 gives 0 and removes the entry; lowering an absent key gives -1, and
        // the remove does nothing.
        int newLevel = direction > 0 ? Math.min(MAX_LEVEL, oldLevel + 1) : oldLevel - 1;
        if (newLevel < 1) {
            levels.remove(key);
        } else {
            levels.put(key, newLevel);
        }
        ArrayList<String> result = new ArrayList<>(levels.size());
        // Keys are written back without the "minecraft:" prefix, in their original order, as an
        // unmodifiable list.
        levels.forEach((entryKey, level) -> result.add(entryKey + ":" + level));
        return List.copyOf(result);
    }

    private static boolean isKnown(String key, Predicate<String> knownVanillaKey) {
        try {
            return knownVanillaKey.test(key);
        } catch (RuntimeException | LinkageError failure) {
            throw new IllegalArgumentException("Could not resolve the vanilla enchantment key", failure);
        }
    }

    private static String canonicalActionKey(String namespacedKey) {
        // The action key is strict: it must be lowercase, carry the explicit minecraft namespace
        // and contain no whitespace, unlike stored entries.
        if (namespacedKey == null || !namespacedKey.matches("minecraft:[a-z0-9._/-]+")) {
            throw new IllegalArgumentException("Only canonical vanilla namespaced keys are accepted");
        }
        return namespacedKey.substring("minecraft:".length());
    }

    public static ConfiguredEnchantment parseEntry(String encoded) {
        // The length limit is checked before trimming, so surrounding whitespace counts toward the
        // 128 characters.
        if (encoded == null || encoded.length() > 128) {
            throw new IllegalArgumentException("Invalid current enchantment entry");
        }
        String value = encoded.trim();
        // Splitting at the last colon separates the level from a namespaced key; a separator at
        // index 0, a missing colon or an empty level is rejected.
        int separator = value.lastIndexOf(':');
        if (separator < 1 || separator == value.length() - 1) {
            throw new IllegalArgumentException("Current enchantment must be key:level");
        }
        // Stored entries are read leniently: "Minecraft:Sharpness : 2" splits into
        // "Minecraft:Sharpness " and " 2", which gives key "sharpness" and level 2.
        String key = value.substring(0, separator).trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("minecraft:")) {
            key = key.substring("minecraft:".length());
        } else if (key.indexOf(':') >= 0) {
            throw new IllegalArgumentException("Non-vanilla current enchantment");
        }
        if (!key.matches("[a-z0-9._-]+")) {
            throw new IllegalArgumentException("Invalid current enchantment key");
        }
        int level;
        try {
            level = Integer.parseInt(value.substring(separator + 1).trim());
        } catch (NumberFormatException failure) {
            throw new IllegalArgumentException("Invalid current enchantment level", failure);
        }
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Current level is outside bounds");
        }
        return new ConfiguredEnchantment(key, level);
    }

}
