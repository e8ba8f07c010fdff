// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit;

/** An RGB colour. */
public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        // Extra high bits are masked off here; Bukkit throws instead.
        return new Color(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color that && rgb == that.rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
