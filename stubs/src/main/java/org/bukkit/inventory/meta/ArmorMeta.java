// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public class ArmorMeta extends ItemMeta {
    private ArmorTrim trim;

    public ArmorMeta() {
    }

    protected ArmorMeta(ArmorMeta source) {
        super(source);
        trim = source.trim;
    }

    @Override
    public ArmorMeta clone() {
        return new ArmorMeta(this);
    }

    public boolean hasTrim() {
        return trim != null;
    }

    public ArmorTrim getTrim() {
        return trim;
    }

    public void setTrim(ArmorTrim trim) {
        this.trim = trim;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(trim, ((ArmorMeta) other).trim);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(trim);
    }
}
