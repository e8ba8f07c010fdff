// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.standin.StandInLog;

/** A world of blocks (AIR unless set) and the entities in it. */
public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    /** The live list of entities in this world; entities add and remove themselves. */
    public List<Entity> getEntities() {
        return entities;
    }

    /** Entities whose position lies in the box of half-sizes x, y, z around the center. */
    public List<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : entities) {
            Location location = entity.getLocation();
            if (Math.abs(location.getX() - center.getX()) <= x
                    && Math.abs(location.getY() - center.getY()) <= y
                    && Math.abs(location.getZ() - center.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    public List<Player> getNearbyPlayers(Location center, double radius) {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getNearbyEntities(center, radius, radius, radius)) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        StandInLog.show("[" + name + " particle] " + particle.name() + " x" + count);
    }

    public void strikeLightningEffect(Location location) {
        StandInLog.show(String.format(java.util.Locale.ROOT, "[%s lightning] %.1f %.1f %.1f",
                name, location.getX(), location.getY(), location.getZ()));
    }

    /** One server tick: potion effects of living entities count down. */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity instanceof LivingEntity living) {
                living.tickPotionEffects();
            }
        }
    }
}
