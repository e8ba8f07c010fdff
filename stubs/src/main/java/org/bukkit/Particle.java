// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit;

public enum Particle {
    CLOUD,
    CRIT,
    SNOWFLAKE
}
