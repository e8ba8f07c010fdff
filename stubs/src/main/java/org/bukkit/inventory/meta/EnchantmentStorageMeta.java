// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

/** An enchanted book's meta. The stand-in stores no enchantments in books. */
public class EnchantmentStorageMeta extends ItemMeta {
    public EnchantmentStorageMeta() {
    }

    protected EnchantmentStorageMeta(EnchantmentStorageMeta source) {
        super(source);
    }

    @Override
    public EnchantmentStorageMeta clone() {
        return new EnchantmentStorageMeta(this);
    }

    public boolean hasStoredEnchants() {
        return false;
    }
}
