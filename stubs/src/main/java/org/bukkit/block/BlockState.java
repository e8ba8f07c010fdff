// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.block;

/** A detached snapshot of a block's extra state; plain blocks carry none. */
public class BlockState {
    public BlockState copy() {
        return new BlockState();
    }
}
