// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

/** Meta that can carry wear; every item meta is one. */
public interface Damageable {
    boolean hasDamage();
}
