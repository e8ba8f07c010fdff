// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** An entity placed in its location's world until removed. */
public class Entity {
    private final UUID uniqueId;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private final PersistentDataContainer persistentData = new PersistentDataContainer();

    protected Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location.clone();
        location.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location destination) {
        if (!removed && destination.getWorld() != getWorld()) {
            getWorld().getEntities().remove(this);
            destination.getWorld().getEntities().add(this);
        }
        location = destination.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location = new Location(getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    /** Standing on a block that is not air. */
    public boolean isOnGround() {
        // Judged from the block just under the feet, while Paper reports the entity's on-ground
        // flag from the server, which can differ on partial blocks such as slabs.
        return !getWorld().getBlockAt(location.getBlockX(), (int) Math.floor(location.getY() - 0.01),
                location.getBlockZ()).getType().isAir();
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = getWorld().getNearbyEntities(location, x, y, z);
        nearby.remove(this);
        return nearby;
    }

    /**
     * Fixed false here; Paper reports the entity's invulnerable flag, which setInvulnerable can
     * change.
     */
    public boolean isInvulnerable() {
        return false;
    }

    public boolean isValid() {
        return !removed;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        getWorld().getEntities().remove(this);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }
}
