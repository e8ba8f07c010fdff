// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An arrow leaving the shooter's eyes, remembering the weapon that fired it. */
public class AbstractArrow extends Projectile {
    private final ItemStack weapon;

    public AbstractArrow(LivingEntity shooter, ItemStack weapon) {
        super(shooter.getEyeLocation(), shooter);
        this.weapon = weapon == null ? null : weapon.clone();
    }

    public ItemStack getWeapon() {
        return weapon == null ? null : weapon.clone();
    }
}
