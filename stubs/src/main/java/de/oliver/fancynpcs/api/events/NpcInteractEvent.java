// Stand-in for FancyNpcs, written from the names the plugin looks up by reflection.
package de.oliver.fancynpcs.api.events;

import de.oliver.fancynpcs.api.Npc;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Lacks the getHandlers and static getHandlerList that real Bukkit events require.
 */
public final class NpcInteractEvent extends Event implements Cancellable {
    private final Npc npc;
    private final Player player;
    private boolean cancelled;

    public NpcInteractEvent(Npc npc, Player player) {
        this.npc = npc;
        this.player = player;
    }

    public Npc getNpc() {
        return npc;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
