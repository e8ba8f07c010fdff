/*
 * Turns configured enchantment strings into entries. Each string goes through
 * AdminToolEnchantPlanner.parseEntry, and a string that throws IllegalArgumentException there is
 * skipped. Only keys the predicate accepts, seen for the first time, are kept, in input order, in
 * an unmodifiable list.
 */
package com.quavaren.libs.common.tool;

import com.quavaren.admin.config.AdminToolEnchantPlanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Reads config tool-enchantments lists, dropping malformed, unknown and repeated entries. */
public final class ConfiguredEnchantmentParser {

    private ConfiguredEnchantmentParser() {
    }

    public static List<ConfiguredEnchantment> parse(List<String> configured, Predicate<String> knownBareKey) {
        ArrayList<ConfiguredEnchantment> parsed = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (String entry : configured) {
            ConfiguredEnchantment enchantment;
            try {
                enchantment = AdminToolEnchantPlanner.parseEntry(entry);
            } catch (IllegalArgumentException invalid) {
                continue;
            }
            // The order of the && matters: keys.add runs only for known keys, so an unknown key is
            // never marked as seen. When two entries share a key, only the first is kept.
            if (knownBareKey.test(enchantment.key()) && keys.add(enchantment.key())) {
                parsed.add(enchantment);
            }
        }
        return List.copyOf(parsed);
    }
}
