// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit;

/** Item tags, answered from the names in the Material table. */
public interface Tag<T extends Keyed> {
    Tag<Material> LOGS = material -> material.name().endsWith("_LOG") || material.name().endsWith("_WOOD");
    Tag<Material> ITEMS_SWORDS = material -> material.name().endsWith("_SWORD");
    Tag<Material> ITEMS_AXES = material -> material.name().endsWith("_AXE");
    Tag<Material> ITEMS_PICKAXES = material -> material.name().endsWith("_PICKAXE");
    Tag<Material> ITEMS_FOOT_ARMOR = material -> material.name().endsWith("_BOOTS");

    boolean isTagged(T item);
}
