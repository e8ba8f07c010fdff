// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {
    public PlayerKickEvent(Player who) {
        super(who);
    }
}
