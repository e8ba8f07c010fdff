// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * There is no velocity and the item cannot be replaced, unlike Paper's event.
 */
public class BlockDispenseEvent extends BlockEvent implements Cancellable {
    private final ItemStack item;
    private boolean cancelled;

    public BlockDispenseEvent(Block block, ItemStack item) {
        super(block);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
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
