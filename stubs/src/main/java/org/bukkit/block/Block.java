// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

/**
 * One position of a world; the world hands out one Block per position, so identity is equality.
 * A crafter keeps one state, with its own inventory, until its type changes.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private Crafter crafter;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        crafter = null;
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public BlockState getState() {
        if (type != Material.CRAFTER) {
            return new BlockState();
        }
        if (crafter == null) {
            crafter = new Crafter(new Inventory(null, 9, "Crafter"));
        }
        return crafter;
    }
}
