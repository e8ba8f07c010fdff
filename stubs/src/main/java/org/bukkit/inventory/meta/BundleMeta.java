// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

/** A bundle's meta; the plugin only tells it apart from other meta. */
public class BundleMeta extends ItemMeta {
    public BundleMeta() {
    }

    protected BundleMeta(BundleMeta source) {
        super(source);
    }

    @Override
    public BundleMeta clone() {
        return new BundleMeta(this);
    }
}
