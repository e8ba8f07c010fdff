// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    ENTITY_WOLF_AMBIENT,
    ENTITY_WOLF_GROWL,
    ENTITY_WOLF_HOWL,
    ENTITY_WOLF_WHINE
}
