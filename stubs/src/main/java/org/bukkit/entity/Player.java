// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.standin.StandInLog;

/** An online player; operators have every permission, others none. What they see is printed. */
public class Player extends HumanEntity implements CommandSender {
    private boolean op;

    public Player(String name, UUID uniqueId, World world) {
        super(name, uniqueId, new Location(world, 0.5, 64.0, 0.5));
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isOnline() {
        return isValid();
    }

    @Override
    public void sendMessage(String message) {
        StandInLog.show("[" + getName() + "] " + message);
    }

    public void sendActionBar(String message) {
        StandInLog.show("[" + getName() + " actionbar] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInLog.show("[" + getName() + " sound] " + sound.name());
    }

    /** Breaks the block as this player would: BlockBreakEvent, then air unless cancelled. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        block.setType(Material.AIR);
        return true;
    }

    /** Death fires PlayerDeathEvent; the player then respawns in place at full health. */
    @Override
    protected void die() {
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        revive();
    }
}
