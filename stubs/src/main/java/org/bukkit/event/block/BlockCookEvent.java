// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Only the source item is kept; Paper's event also carries a result that handlers can replace.
 */
public class BlockCookEvent extends BlockEvent implements Cancellable {
    private final ItemStack source;
    private boolean cancelled;

    public BlockCookEvent(Block block, ItemStack source) {
        super(block);
        this.source = source;
    }

    public ItemStack getSource() {
        return source;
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
