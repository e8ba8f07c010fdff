// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;

/** Meta holding a block state; reads and writes go through copies, as on Paper. */
public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    public BlockStateMeta(BlockState state) {
        this.state = state.copy();
    }

    protected BlockStateMeta(BlockStateMeta source) {
        super(source);
        state = source.state.copy();
    }

    @Override
    public BlockStateMeta clone() {
        return new BlockStateMeta(this);
    }

    public BlockState getBlockState() {
        return state.copy();
    }

    public void setBlockState(BlockState blockState) {
        state = blockState.copy();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(facts(state), facts(((BlockStateMeta) other).state));
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(facts(state));
    }

    private static Object facts(BlockState state) {
        return state instanceof CreatureSpawner spawner ? spawner.getSpawnedType() : state.getClass();
    }
}
