// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/** A registry answering from the public constants of its value class. */
public final class Registry<T extends Keyed> {
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Enchantment.class);
    public static final Registry<TrimPattern> TRIM_PATTERN = new Registry<>(TrimPattern.class);
    public static final Registry<TrimMaterial> TRIM_MATERIAL = new Registry<>(TrimMaterial.class);

    private final Map<NamespacedKey, T> entries = new LinkedHashMap<>();

    private Registry(Class<T> type) {
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != type) continue;
            try {
                T value = type.cast(field.get(null));
                entries.put(value.getKey(), value);
            } catch (IllegalAccessException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    public T get(NamespacedKey key) {
        return entries.get(key);
    }

    public NamespacedKey getKey(T value) {
        return value != null && entries.get(value.getKey()) == value ? value.getKey() : null;
    }

    public Stream<T> stream() {
        return entries.values().stream();
    }

    public Stream<NamespacedKey> keyStream() {
        return entries.keySet().stream();
    }
}
