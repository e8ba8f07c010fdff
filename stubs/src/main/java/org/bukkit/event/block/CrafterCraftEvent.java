// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

/**
 * There is no result or recipe, which Paper's event lets handlers read and change.
 */
public class CrafterCraftEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;

    public CrafterCraftEvent(Block crafter) {
        super(crafter);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
