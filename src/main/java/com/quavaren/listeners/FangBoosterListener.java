/*
 * Replaces vanilla eating of plugin-tagged Fang booster items with a saved booster activation and
 * the removal of exactly one item from the hand used. The item is resolved to a definition and
 * routed by FangBoosterConsumePolicy, and the event is cancelled for every tagged item. Valid
 * items are rechecked against the current hand stack, then passed to a
 * FangBoosterConsumeCoordinator built with the data manager's activate and compensate operations
 * and a removal step. The resulting status becomes the player's message, with a SEVERE log when
 * compensation fails.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.boosters.FangBoosterActivationGateway;
import com.quavaren.boosters.FangBoosterConsumeCoordinator;
import com.quavaren.boosters.FangBoosterConsumeResult;
import com.quavaren.boosters.FangBoosterDefinition;
import com.quavaren.boosters.FangBoosterItemResolution;
import com.quavaren.boosters.FangBoosterItemService;
import com.quavaren.data.FangBoosterActivationReceipt;
import com.quavaren.data.FangBoosterActivationResult;
import com.quavaren.data.PlayerDataMutationResult;
import com.quavaren.utils.ColorUtil;

import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class FangBoosterListener implements Listener {
    private final QuavaRenPlugin plugin;
    private final FangBoosterItemService items;
    private final FangBoosterConsumeCoordinator coordinator;

    public FangBoosterListener(QuavaRenPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        // Taken from the crate manager; resolves event items and checks that a hand stack is still
        // the same booster.
        this.items = plugin.getCrateManager().getFangBoosterItemService();
        // Activation stores the definition's multiplier and duration for the player; compensation
        // passes the activation receipt back to the data manager.
        this.coordinator = new FangBoosterConsumeCoordinator(new FangBoosterActivationGateway() {
            @Override
            public FangBoosterActivationResult activate(UUID playerId, FangBoosterDefinition definition) {
                return plugin.getDataManager().activateRewardBooster(playerId,
                        definition.multiplier(), definition.durationSeconds());
            }

            @Override
            public PlayerDataMutationResult compensate(FangBoosterActivationReceipt receipt) {
                return plugin.getDataManager().compensateRewardBooster(receipt);
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (event.isCancelled()) return;
        FangBoosterItemResolution resolution = items.resolve(event.getItem());
        FangBoosterConsumeRoute route = FangBoosterConsumePolicy.route(event.isCancelled(), resolution);
        if (route == FangBoosterConsumeRoute.IGNORE) return;
        // Cancelling on both the reject and consume routes keeps vanilla from consuming any tagged
        // item; the booster effect comes only from the coordinator.
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (route == FangBoosterConsumeRoute.CANCEL_AND_REJECT) {
            player.sendMessage(ColorUtil.translate(
                    "&cThis QuavaRen booster is invalid or outdated and was not consumed."));
            return;
        }

        FangBoosterDefinition definition = resolution.definition().orElseThrow();
        EquipmentSlot hand = event.getHand();
        // A consume event may report no hand; that case is treated like a changed stack, and
        // nothing is consumed.
        ItemStack current = hand == null ? null : player.getInventory().getItem(hand);
        // The stack is checked before anything is saved, so a swap between the event and this
        // handler stops with nothing consumed.
        if (hand == null || !items.sameCurrentItem(event.getItem(), current, definition)) {
            player.sendMessage(ColorUtil.translate(
                    "&cThe exact booster stack changed before activation; nothing was consumed."));
            return;
        }

        // Removal is a callback, so it runs inside the coordinator's sequence and rereads the hand
        // when it is called.
        FangBoosterConsumeResult result = coordinator.consume(player.getUniqueId(), definition,
                () -> removeExactlyOne(player, hand, event.getItem(), definition));
        switch (result.status()) {
            case CONSUMED -> player.sendMessage(ColorUtil.translate("&aActivated a &e"
                    + definition.multiplier() + "x&a Fang booster for &e"
                    + definition.durationSeconds() + " seconds&a."));
            case ACTIVATION_FAILED -> player.sendMessage(ColorUtil.translate(
                    "&cThe booster could not be saved, so it was not consumed. Try again later."));
            case REMOVAL_FAILED_COMPENSATED -> player.sendMessage(ColorUtil.translate(
                    "&cThe item could not be consumed; the activation was rolled back and the item was kept."));
            // Only this status is logged, because the item and the saved booster state may
            // disagree.
            case COMPENSATION_FAILED -> {
                plugin.getLogger().log(Level.SEVERE,
                        "CRITICAL: Fang booster item removal failed and durable activation compensation also failed for player "
                                + player.getUniqueId() + " (result " + result.dataResult()
                                + "). Manual data review is required.");
                player.sendMessage(ColorUtil.translate(
                        "&4CRITICAL: booster state could not be rolled back. Keep the item and contact an admin."));
            }
            // Any other status gets no message.
            default -> {
            }
        }
    }

    /**
     * Takes one item out of the given hand and verifies the change, returning true only when the
     * read-back matches. Every other path tries to put the original stack back and returns false.
     */
    private boolean removeExactlyOne(Player player, EquipmentSlot hand, ItemStack eventItem,
                                     FangBoosterDefinition definition) {
        ItemStack current = player.getInventory().getItem(hand);
        if (!items.sameCurrentItem(eventItem, current, definition)) return false;
        // Snapshot taken before the write, used for rollback.
        ItemStack original = current.clone();
        ItemStack replacement = null;
        // A stack of 3 becomes a replacement of 2; a single item becomes null, which clears the
        // slot.
        if (original.getAmount() > 1) {
            replacement = original.clone();
            replacement.setAmount(original.getAmount() - 1);
        }
        try {
            player.getInventory().setItem(hand, replacement);
            ItemStack after = player.getInventory().getItem(hand);
            // Reading the slot back confirms the write: an emptied slot must read as null or air,
            // and a reduced one must have the expected amount and be similar.
            boolean removed = replacement == null
                    ? after == null || after.getType() == Material.AIR
                    : after != null && after.getAmount() == replacement.getAmount()
                            && after.isSimilar(replacement);
            if (removed) return true;
        } catch (RuntimeException | LinkageError failure) {
            plugin.getLogger().log(Level.WARNING,
                    "Could not remove one authenticated Fang booster; attempting item rollback",
                    failure);
        }
        // Reached both when the read-back disagrees and when setItem threw.
        try {
            // Any failed or unverified removal restores the exact original stack.
            player.getInventory().setItem(hand, original);
        } catch (RuntimeException | LinkageError rollbackFailure) {
            // A failed rollback is logged but not rethrown; the method still returns false.
            plugin.getLogger().log(Level.SEVERE,
                    "CRITICAL: Fang booster item rollback failed for " + player.getUniqueId(),
                    rollbackFailure);
        }
        return false;
    }
}
