// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches())
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (key == null || !KEY.matcher(key).matches())
            throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        // The key is not lower-cased here, so an upper-case key throws, while Bukkit lower-cases
        // it.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Reads "namespace:key" or a bare key (minecraft); null when either part is invalid. */
    public static NamespacedKey fromString(String string) {
        // Null or empty input gives null here, while Bukkit throws IllegalArgumentException.
        if (string == null || string.isEmpty()) return null;
        String[] parts = string.split(":", -1);
        if (parts.length > 2) return null;
        String namespace = parts.length == 2 ? parts[0] : MINECRAFT;
        String key = parts[parts.length - 1];
        if (namespace.isEmpty()) namespace = MINECRAFT;
        if (!NAMESPACE.matcher(namespace).matches() || !KEY.matcher(key).matches()) return null;
        return new NamespacedKey(namespace, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
