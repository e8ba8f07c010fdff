/*
 * Handles clicks in the crate preview GUI: closing, page navigation and reward claims.
 * InventoryRoutingPolicy decides whether a click belongs to a preview and whether to cancel it. A
 * claim then runs through one shared CrateClaimCoordinator, using a key wallet backed by the data
 * manager and a delivery step that either adds the whole reward or restores the inventory. The
 * coordinator's result status picks the sound, message and log entry.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.crates.CrateClaimCoordinator;
import com.quavaren.crates.CrateClaimResult;
import com.quavaren.crates.CrateClaimWallet;
import com.quavaren.crates.CratePreviewAction;
import com.quavaren.crates.InsufficientInventoryCapacityException;
import com.quavaren.crates.InventoryCapacityPlanner;
import com.quavaren.gui.holder.CratePreviewHolder;
import com.quavaren.gui.holder.InventoryActionRoute;
import com.quavaren.gui.holder.InventoryRoutingPolicy;
import com.quavaren.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class CratePreviewListener implements Listener {

    private final QuavaRenPlugin plugin;
    /**
     * One coordinator per listener, so every player's claims pass through the same instance.
     */
    private final CrateClaimCoordinator<ItemStack> claims = new CrateClaimCoordinator<>();

    public CratePreviewListener(QuavaRenPlugin plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.isCancelled()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Object topHolder = event.getView().getTopInventory().getHolder();
        // The player's id, raw slot and top inventory size let the policy map the click to a
        // preview action; only plain left clicks count as supported.
        InventoryActionRoute<CratePreviewAction> route = InventoryRoutingPolicy.routeClick(topHolder,
                CratePreviewAction.class, player.getUniqueId(), event.getRawSlot(),
                event.getView().getTopInventory().getSize(), event.isCancelled(), supportedClick(event.getClick()));
        if (!route.owned()) return;
        // Owned clicks are cancelled only when the route asks for it.
        event.setCancelled(route.cancel());
        // Actions run only when the top holder really is a CratePreviewHolder, since claims need
        // its gate.
        if (topHolder instanceof CratePreviewHolder holder) route.action().ifPresent(action -> handle(player, holder, action));
    }

    static boolean supportedClick(ClickType click) { return click == ClickType.LEFT; }

    private void handle(Player player, CratePreviewHolder holder, CratePreviewAction action) {
        if (action instanceof CratePreviewAction.Close) { player.closeInventory(); return; }
        if (action instanceof CratePreviewAction.Navigate navigate) {
            plugin.getCrateManager().openCratePreview(player, navigate.crateId(), navigate.page()); return;
        }
        // A claim proceeds only when tryStartClaim returns true; otherwise the click is dropped
        // silently. Delivery may throw InsufficientInventoryCapacityException, which handleResult
        // reports as a lack of room.
        if (action instanceof CratePreviewAction.Claim claim && holder.tryStartClaim()) {
            CrateClaimResult result = claims.claim(player.getUniqueId(), claim.crateId(), claim.rewardId(),
                    plugin.getCrateManager()::buildReward, new DurableWallet(plugin), reward -> deliver(player, reward));
            handleResult(player, claim.crateId(), claim.rewardId(), result);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.isCancelled()) return;
        // Drags touching the preview's top slots are cancelled as the routing policy decides.
        if (InventoryRoutingPolicy.shouldCancelTopDrag(event.getView().getTopInventory().getHolder(),
                CratePreviewAction.class, event.getRawSlots(), event.getView().getTopInventory().getSize())) {
            event.setCancelled(true);
        }
    }

    /**
     * Adds the whole reward to the storage slots or throws, leaving the inventory as it was. A
     * snapshot of cloned stacks is taken first so that any later failure can be rolled back by
     * restoring it.
     */
    private void deliver(Player player, ItemStack reward) throws InsufficientInventoryCapacityException {
        PlayerInventory inventory = player.getInventory();
        // Preflight the complete reward and mutate only with a one-entry array.
        // A non-empty overflow map is still treated as a total failure.
        ItemStack[] before = cloneContents(inventory.getStorageContents());
        // The tighter of the inventory and item limits applies; for example, an inventory limit of
        // 64 and a reward limit of 16 give 16 per slot.
        int maximumStackSize = Math.min(inventory.getMaxStackSize(), reward.getMaxStackSize());
        List<InventoryCapacityPlanner.Slot> slots =
                new ArrayList<>(before.length);
        // Each storage slot is described to the planner as empty, holding a similar stack with its
        // amount, or blocked by something else; air counts as empty.
        for (ItemStack existing : before) {
            if (existing == null || existing.getType().isAir()) {
                slots.add(InventoryCapacityPlanner.Slot.empty());
            } else if (existing.isSimilar(reward)) {
                slots.add(InventoryCapacityPlanner.Slot.similar(existing.getAmount()));
            } else {
                slots.add(InventoryCapacityPlanner.Slot.occupied());
            }
        }
        // A failed check throws before the inventory is touched.
        if (!InventoryCapacityPlanner.canFit(reward.getAmount(), maximumStackSize, slots)) {
            throw new InsufficientInventoryCapacityException(
                    "The complete crate reward does not fit in the player's storage inventory");
        }
        Map<Integer, ItemStack> overflow;
        try {
            // A clone is passed, so the reward object built for the claim is not the stack Bukkit
            // works on.
            overflow = inventory.addItem(reward.clone());
        } catch (RuntimeException | LinkageError failure) {
            // The snapshot is restored, then the original failure is rethrown unchanged.
            restoreContents(inventory, before, failure);
            throw failure;
        }
        // Any overflow means only part of the reward was added, so the snapshot is restored and
        // the claim fails as a whole.
        if (!overflow.isEmpty()) {
            InsufficientInventoryCapacityException failure = new InsufficientInventoryCapacityException(
                    "Bukkit returned overflow after a successful exact capacity preflight");
            restoreContents(inventory, before, failure);
            throw failure;
        }
    }

    /**
     * Deep copy of a contents array that keeps null slots null, so later inventory changes do not
     * alter the snapshot.
     */
    private ItemStack[] cloneContents(ItemStack[] contents) {
        ItemStack[] copy = new ItemStack[contents.length];
        for (int index = 0; index < contents.length; index++) {
            copy[index] = contents[index] == null ? null : contents[index].clone();
        }
        return copy;
    }

    /**
     * A failing restore is attached to the original failure as suppressed, so the caller still
     * sees the first error.
     */
    private void restoreContents(PlayerInventory inventory, ItemStack[] before, Throwable originalFailure) {
        try { inventory.setStorageContents(before); }
        catch (RuntimeException | LinkageError rollbackFailure) { originalFailure.addSuppressed(rollbackFailure); }
    }

    /**
     * Maps each claim status to the player's feedback; only SUCCESS closes the menu.
     */
    private void handleResult(Player player, String crateId, String rewardId, CrateClaimResult result) {
        switch (result.status()) {
            case SUCCESS -> {
                player.closeInventory(); player.playSound(player.getLocation(),
                        Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
                // Falls back to the raw crate id when the registry no longer knows the crate.
                String crateName = plugin.getCrateRegistry().findById(crateId)
                        .map(crate -> crate.displayName()).orElse(crateId);
                player.sendMessage(message("&aYou claimed a reward from " + crateName + "&a!"));
            }
            case DEBIT_REJECTED -> {
                // The SEVERE entry is written only when the result carries a cause; otherwise the
                // player just gets the message.
                result.cause().ifPresent(failure -> plugin.getLogger().log(Level.SEVERE,
                        "Crate wallet debit threw for player " + player.getUniqueId() + "; no reward was delivered", failure));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                player.sendMessage(message("&cYou need a key for this crate, and your wallet must save successfully."));
            }
            case INVALID_REWARD -> {
                plugin.getLogger().log(Level.WARNING,
                        "Rejected invalid/stale crate claim: crate=" + crateId + ", reward=" + rewardId, result.cause().orElse(null));
                player.sendMessage(message("&cThat reward is no longer available. No key was used."));
            }
            case DELIVERY_FAILED_REFUNDED -> {
                // A capacity shortfall is the player's to fix and is not logged; any other
                // delivery failure is logged as SEVERE.
                if (result.cause().filter(InsufficientInventoryCapacityException.class::isInstance).isPresent()) {
                    player.sendMessage(message("&cMake enough room for the complete reward. Your key was refunded."));
                } else {
                    plugin.getLogger().log(Level.SEVERE,
                            "Reward delivery failed for player " + player.getUniqueId() + "; the crate key was durably refunded",
                            result.cause().orElse(null));
                    player.sendMessage(message("&cReward delivery failed, so your key was refunded."));
                }
            }
            case DELIVERY_FAILED_REFUND_FAILED -> {
                plugin.getLogger().log(Level.SEVERE,
                        "CRITICAL: reward delivery and durable key refund both failed for player " + player.getUniqueId()
                                + ", crate=" + crateId + ", reward=" + rewardId, result.cause().orElse(null));
                player.sendMessage(message("&cClaim delivery failed and your refund could not be saved. Contact an admin."));
            }
            case BUSY -> player.sendMessage(message("&eYour previous crate claim is still being processed."));
        }
    }

    /**
     * The configured prefix, empty when unset, is prepended before colour codes are translated.
     */
    private String message(String text) {
        return ColorUtil.translate(plugin.getConfig().getString("messages.prefix", "") + text);
    }

    /** Adapter from the plugin's data manager to the claim coordinator's wallet interface. */
    private static final class DurableWallet implements CrateClaimWallet {
        private final QuavaRenPlugin plugin;
        private DurableWallet(QuavaRenPlugin plugin) { this.plugin = plugin; }
        /**
         * Debits exactly one key for the crate; the data manager's boolean is the coordinator's
         * success signal.
         */
        @Override public boolean debit(UUID playerId, String crateId) {
            return plugin.getDataManager().debitKeys(playerId, crateId, 1);
        }
        /**
         * Gives back the one key taken by debit.
         */
        @Override public boolean refund(UUID playerId, String crateId) {
            return plugin.getDataManager().creditKeys(playerId, crateId, 1);
        }
    }
}
