// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.event.inventory;

/**
 * Paper defines many more click types.
 */
public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    RIGHT
}
