// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

import org.bukkit.Bukkit;
import org.bukkit.Color;

/** Leather armour's meta. The stand-in dyes nothing, so the colour is always the default leather colour. */
public class LeatherArmorMeta extends ArmorMeta {
    public LeatherArmorMeta() {
    }

    protected LeatherArmorMeta(LeatherArmorMeta source) {
        super(source);
    }

    @Override
    public LeatherArmorMeta clone() {
        return new LeatherArmorMeta(this);
    }

    public Color getColor() {
        return Bukkit.getItemFactory().getDefaultLeatherColor();
    }
}
