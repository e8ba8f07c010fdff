// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.block.spawner;

/** Light levels a spawner entry needs; kept as given. */
public class SpawnRule {
    private final int minBlockLight;
    private final int maxBlockLight;
    private final int minSkyLight;
    private final int maxSkyLight;

    public SpawnRule(int minBlockLight, int maxBlockLight, int minSkyLight, int maxSkyLight) {
        this.minBlockLight = minBlockLight;
        this.maxBlockLight = maxBlockLight;
        this.minSkyLight = minSkyLight;
        this.maxSkyLight = maxSkyLight;
    }
}
