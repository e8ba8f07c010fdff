// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Projectile extends Entity {
    private final LivingEntity shooter;

    protected Projectile(Location location, LivingEntity shooter) {
        super(UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
