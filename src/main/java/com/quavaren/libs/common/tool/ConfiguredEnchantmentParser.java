package com.quavaren.libs.common.tool;

import com.quavaren.admin.config.AdminToolEnchantPlanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Reads config tool-enchantments lists, dropping malformed, unknown and repeated entries. */
public final class ConfiguredEnchantmentParser {
    // The key:level rule lives in AdminToolEnchantPlanner: lowering a key no entry can hold ('/') hands back
    // the one entry as it read it, or throws when the entry is malformed or unknown.
    private static final String NO_ENCHANTMENT = "minecraft:/";

    private ConfiguredEnchantmentParser() {
    }

    public static List<ConfiguredEnchantment> parse(List<String> configured, Predicate<String> knownBareKey) {
        ArrayList<ConfiguredEnchantment> parsed = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (String entry : configured) {
            String canonical;
            try {
                canonical = AdminToolEnchantPlanner.adjust(Collections.singletonList(entry), NO_ENCHANTMENT, -1,
                        key -> key.equals("/") || knownBareKey.test(key)).get(0);
            } catch (IllegalArgumentException invalid) {
                continue;
            }
            int separator = canonical.lastIndexOf(':');
            String key = canonical.substring(0, separator);
            if (keys.add(key)) {
                parsed.add(new ConfiguredEnchantment(key, Integer.parseInt(canonical.substring(separator + 1))));
            }
        }
        return List.copyOf(parsed);
    }
}
