// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Constants are built here with fixed minecraft keys, while Paper's TrimPattern is an interface
 * whose values are read from the server registry.
 */
public final class TrimPattern implements Keyed {
    public static final TrimPattern SENTRY = new TrimPattern("sentry");
    public static final TrimPattern DUNE = new TrimPattern("dune");
    public static final TrimPattern COAST = new TrimPattern("coast");
    public static final TrimPattern WILD = new TrimPattern("wild");
    public static final TrimPattern WARD = new TrimPattern("ward");
    public static final TrimPattern EYE = new TrimPattern("eye");
    public static final TrimPattern VEX = new TrimPattern("vex");
    public static final TrimPattern TIDE = new TrimPattern("tide");
    public static final TrimPattern SNOUT = new TrimPattern("snout");
    public static final TrimPattern RIB = new TrimPattern("rib");
    public static final TrimPattern SPIRE = new TrimPattern("spire");
    public static final TrimPattern WAYFINDER = new TrimPattern("wayfinder");
    public static final TrimPattern SHAPER = new TrimPattern("shaper");
    public static final TrimPattern SILENCE = new TrimPattern("silence");
    public static final TrimPattern RAISER = new TrimPattern("raiser");
    public static final TrimPattern HOST = new TrimPattern("host");
    public static final TrimPattern FLOW = new TrimPattern("flow");
    public static final TrimPattern BOLT = new TrimPattern("bolt");

    private final NamespacedKey key;

    private TrimPattern(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
