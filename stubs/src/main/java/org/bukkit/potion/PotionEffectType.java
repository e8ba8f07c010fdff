// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION,
    GLOWING,
    INVISIBILITY,
    JUMP_BOOST,
    NIGHT_VISION,
    SLOWNESS,
    SLOW_FALLING,
    SPEED,
    STRENGTH,
    WATER_BREATHING
}
