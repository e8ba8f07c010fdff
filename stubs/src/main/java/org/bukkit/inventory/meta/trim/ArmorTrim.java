// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

public final class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        // A null argument throws NullPointerException here; Bukkit throws
        // IllegalArgumentException.
        this.material = Objects.requireNonNull(material, "material");
        this.pattern = Objects.requireNonNull(pattern, "pattern");
    }

    public TrimMaterial getMaterial() {
        return material;
    }

    public TrimPattern getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ArmorTrim that && material == that.material && pattern == that.pattern;
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, pattern);
    }
}
