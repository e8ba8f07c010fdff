// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity with health, potion effects counted down by ticks, and equipment. */
public class LivingEntity extends Entity {
    /**
     * One eye height for every living entity here; on Paper it depends on the entity type and
     * pose.
     */
    private static final double EYE_HEIGHT = 1.62;
    /**
     * Fixed at 20 here, while Paper reads max health from the entity's max-health attribute, which
     * can be changed.
     */
    private static final double MAX_HEALTH = 20.0;

    private double health = MAX_HEALTH;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private Player killer;

    protected LivingEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public Location getEyeLocation() {
        return getLocation().add(0, EYE_HEIGHT, 0);
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        return MAX_HEALTH;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public Player getKiller() {
        return killer;
    }

    /** Adds the effect unless a stronger one, or an equal one lasting longer, is active. */
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect current = effects.get(effect.getType());
        if (current == null || effect.getAmplifier() > current.getAmplifier()
                || effect.getAmplifier() == current.getAmplifier() && outlasts(effect, current)) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    private static boolean outlasts(PotionEffect effect, PotionEffect current) {
        return current.getDuration() != PotionEffect.INFINITE_DURATION
                && (effect.getDuration() == PotionEffect.INFINITE_DURATION || effect.getDuration() > current.getDuration());
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    /** One tick of every timed effect; effects whose time runs out end. */
    public void tickPotionEffects() {
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            if (effect.getDuration() == PotionEffect.INFINITE_DURATION) {
                continue;
            }
            if (effect.getDuration() <= 1) {
                effects.remove(effect.getType());
            } else {
                effects.put(effect.getType(), effect.withDuration(effect.getDuration() - 1));
            }
        }
    }

    public void damage(double amount, Entity source) {
        damage(new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount));
    }

    /** Fires the damage event; unless cancelled its final damage is taken, and at no health this entity dies. */
    public void damage(EntityDamageEvent event) {
        if (!isValid()) {
            return;
        }
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            Entity damager = byEntity.getDamager();
            if (damager instanceof Projectile projectile) {
                damager = projectile.getShooter();
            }
            if (damager instanceof Player player) {
                killer = player;
            }
        }
        health = Math.max(0.0, health - event.getFinalDamage());
        if (health <= 0.0) {
            die();
        }
    }

    protected void die() {
        remove();
    }

    /** Back to full health without effects, as after a respawn. */
    protected void revive() {
        health = MAX_HEALTH;
        effects.clear();
        killer = null;
    }
}
