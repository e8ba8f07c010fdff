// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

import org.bukkit.Color;

public final class ItemFactory {
    private static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

    public Color getDefaultLeatherColor() {
        return DEFAULT_LEATHER_COLOR;
    }
}
