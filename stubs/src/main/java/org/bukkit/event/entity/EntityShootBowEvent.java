// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * There is no projectile, force or consumable item here, though Paper's event carries all three.
 */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private final ItemStack bow;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, EquipmentSlot hand) {
        super(shooter);
        this.bow = bow;
        this.hand = hand;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) super.getEntity();
    }

    public ItemStack getBow() {
        return bow;
    }

    public EquipmentSlot getHand() {
        return hand;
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
