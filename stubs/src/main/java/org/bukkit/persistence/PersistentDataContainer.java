// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.persistence;

import io.papermc.paper.persistence.PersistentDataContainerView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;

/** Keeps each value with its primitive type; reading it as another type fails, as on Paper. */
public class PersistentDataContainer implements PersistentDataContainerView {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public PersistentDataContainer() {
    }

    public PersistentDataContainer(PersistentDataContainerView source) {
        if (source instanceof PersistentDataContainer container) {
            container.values.forEach((key, value) -> values.put(key, copy(value)));
        }
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        // The value is cast straight to the primitive type without toPrimitive, so a type whose
        // complex and primitive types differ fails with ClassCastException; Paper converts through
        // the type.
        values.put(key, copy(type.getPrimitiveType().cast(Objects.requireNonNull(value, "value"))));
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getPrimitiveType().isInstance(value))
            throw new IllegalArgumentException("The value at " + key + " is not a " + type.getPrimitiveType().getSimpleName());
        // Cast rather than converted with fromPrimitive, so this works only where the complex and
        // primitive types match, unlike on Paper.
        return type.getComplexType().cast(copy(value));
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    private static Object copy(Object value) {
        return value instanceof byte[] bytes ? bytes.clone() : value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PersistentDataContainer that) || !values.keySet().equals(that.values.keySet())) return false;
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            if (!Objects.deepEquals(entry.getValue(), that.values.get(entry.getKey()))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }
}
