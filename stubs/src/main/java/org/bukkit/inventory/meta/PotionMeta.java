// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

/** A potion's meta. The stand-in brews nothing, so a potion holds no contents. */
public class PotionMeta extends ItemMeta {
    public PotionMeta() {
    }

    protected PotionMeta(PotionMeta source) {
        super(source);
    }

    @Override
    public PotionMeta clone() {
        return new PotionMeta(this);
    }

    public boolean hasBasePotionType() {
        return false;
    }

    public boolean hasCustomEffects() {
        return false;
    }
}
