/*
 * Blocks the use of items that the tool manager reports as invalidQuavaRen, keeps such items out
 * of crafting, anvils, grindstones, smithing, crafters and cooking, and routes clicks and drags in
 * shop inventories. Use events feed into gate for players or gateNonPlayerHand for other living
 * entities. Each of these inspects both the item in the acting hand slot and the item the event
 * presents, cancels the event if either one is invalid, and clears the slot when the held item
 * itself is invalid. Transformation events pass their input stacks through denyTransformation with
 * a callback that blanks the result or cancels the event. Gating runs at LOWEST priority and shop
 * routing runs at HIGHEST.
 */
package com.quavaren.listeners;

import com.destroystokyo.paper.event.player.PlayerLaunchProjectileEvent;
import com.quavaren.QuavaRenPlugin;
import com.quavaren.gui.holder.InventoryActionRoute;
import com.quavaren.gui.holder.InventoryRoutingPolicy;
import com.quavaren.libs.common.tool.ResolvedToolIdentity;
import com.quavaren.libs.common.tool.ToolDefinition;
import com.quavaren.libs.common.tool.ToolUseDecision;
import com.quavaren.shop.ShopInventoryAction;
import com.quavaren.tools.ExactEquipmentSlotRemoval;
import com.quavaren.tools.ToolTransformationPolicy;
import com.quavaren.tools.ToolUseCancellationPolicy;
import com.quavaren.utils.ColorUtil;

import java.util.Arrays;
import java.util.Optional;

import org.bukkit.block.Crafter;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockCookEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.GrindstoneInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.SmithingInventory;

public final class ToolListener implements Listener {
    /**
     * Gives access to the tool manager, the shop manager and the config, which are looked up again
     * on every event.
     */
    private final QuavaRenPlugin plugin;

    public ToolListener(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolBlockBreak(BlockBreakEvent event) {
        // Block breaking carries no hand or item, so only the main-hand stack is judged.
        gate(event, event.getPlayer(), EquipmentSlot.HAND, null);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolMelee(EntityDamageByEntityEvent event) {
        // Only players get an expiry message. Other living attackers are checked through their
        // EntityEquipment, and non-living damagers are not checked here.
        if (event.getDamager() instanceof Player player) {
            gate(event, player, EquipmentSlot.HAND, null);
        } else if (event.getDamager() instanceof LivingEntity living) {
            gateNonPlayerHand(event, living, EquipmentSlot.HAND, null);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolInteract(PlayerInteractEvent event) {
        // getHand can be null, for example on physical actions, and gate returns early in that
        // case.
        gate(event, event.getPlayer(), event.getHand(), event.getItem());
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolInteractEntity(PlayerInteractEntityEvent event) {
        gate(event, event.getPlayer(), event.getHand(), null);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolInteractAtEntity(PlayerInteractAtEntityEvent event) {
        gate(event, event.getPlayer(), event.getHand(), null);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolShootBow(EntityShootBowEvent event) {
        if (event.getEntity() instanceof Player player) {
            // The bow is passed as the presented item, so it is checked even when it is not the
            // same object as the stack in the hand slot.
            gate(event, player, event.getHand(), event.getBow());
        } else {
            gateNonPlayerHand(event, event.getEntity(), event.getHand(), event.getBow());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolShear(PlayerShearEntityEvent event) {
        gate(event, event.getPlayer(), event.getHand(), event.getItem());
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    @SuppressWarnings("deprecation")
    public void onToolFish(PlayerFishEvent event) {
        gate(event, event.getPlayer(), event.getHand(), null);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolLaunchProjectile(PlayerLaunchProjectileEvent event) {
        // The launch event gives the thrown stack but not the hand, so the hand is found by
        // comparing this stack with each hand slot using sameItemSnapshot.
        ItemStack presented = event.getItemStack();
        PlayerInventory inventory = event.getPlayer().getInventory();
        Optional<EquipmentSlot> hand = ExactEquipmentSlotRemoval.uniqueMatchingHand(
                inventory::getItem, presented, ToolListener::sameItemSnapshot);
        if (hand.isPresent()) {
            // A matched hand gets the full gate, which may clear the held item and send a message.
            gate(event, event.getPlayer(), hand.orElseThrow(), presented);
            return;
        }
        // When no hand matches, there is no slot to clear, so an invalid stack only cancels the
        // launch.
        if (plugin.getToolManager().inspectTool(presented).invalidQuavaRen()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolProjectileLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }
        // The arrow's weapon is the item it was fired from, and that item is inspected.
        ItemStack carried = arrow.getWeapon();
        ToolUseDecision decision = plugin.getToolManager().inspectTool(carried);
        // The policy receives the event's current cancelled state together with the decision, and
        // it alone decides whether to cancel.
        if (ToolUseCancellationPolicy.shouldCancel(event.isCancelled(), decision)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolDispense(BlockDispenseEvent event) {
        // A dispenser has no equipment slot, so an invalid item can only block the dispense and is
        // not removed.
        ToolUseDecision decision = plugin.getToolManager().inspectTool(event.getItem());
        if (ToolUseCancellationPolicy.shouldCancel(event.isCancelled(), decision)) {
            event.setCancelled(true);
        }
    }

    /**
     * A null slot or a non-hand slot leaves the event untouched, because only hand slots are
     * inspected here.
     */
    private void gate(Cancellable event, Player player, EquipmentSlot slot, ItemStack presented) {
        if (event.isCancelled() || slot == null || !slot.isHand()) {
            return;
        }
        PlayerInventory inventory = player.getInventory();
        ItemStack current = inventory.getItem(slot);
        ToolUseDecision currentDecision = plugin.getToolManager().inspectTool(current);
        // The presented item is inspected separately only when it is a different object from the
        // slot's stack. For example, if the current stack is valid but the presented bow is
        // invalid, the event is cancelled and nothing is cleared.
        ToolUseDecision presentedDecision = presented == null || presented == current
                ? currentDecision
                : plugin.getToolManager().inspectTool(presented);
        if (!currentDecision.invalidQuavaRen() && !presentedDecision.invalidQuavaRen()) {
            return;
        }
        event.setCancelled(true);
        // Clearing happens only when the held stack is invalid. clearCurrent gets a predicate that
        // re-inspects the candidate, and the message is sent only when it reports that it cleared
        // the slot.
        if (currentDecision.invalidQuavaRen() && ExactEquipmentSlotRemoval.clearCurrent(
                inventory::getItem,
                inventory::setItem,
                slot,
                candidate -> plugin.getToolManager().inspectTool(candidate).invalidQuavaRen())) {
            // Falls back to a generic name when the decision carries no resolved identity.
            String toolName = currentDecision.identity()
                    .map(ResolvedToolIdentity::definition)
                    .map(ToolDefinition::displayName)
                    .orElse("QuavaRen tool");
            // The {tool} placeholder is filled in first, then the prefix is prepended and color
            // codes are translated over the whole string.
            String message = plugin.getConfig().getString("messages.tool-expired", "&cYour {tool} expired.")
                    .replace("{tool}", toolName);
            player.sendMessage(ColorUtil.translate(
                    plugin.getConfig().getString("messages.prefix", "") + message));
        }
    }


    /**
     * Works like gate without messaging, but the cancel test goes through
     * ToolUseCancellationPolicy.shouldCancel with false, while clearing still depends on
     * invalidQuavaRen.
     */
    private void gateNonPlayerHand(
            Cancellable event, LivingEntity entity, EquipmentSlot slot, ItemStack presented) {
        if (event.isCancelled()) return;
        // This is inspected up front because the non-hand and no-equipment paths below can only
        // judge the presented item.
        ToolUseDecision presentedDecision = plugin.getToolManager().inspectTool(presented);
        if (slot == null || !slot.isHand()) {
            if (ToolUseCancellationPolicy.shouldCancel(false, presentedDecision)) {
                event.setCancelled(true);
            }
            return;
        }
        EntityEquipment equipment = entity.getEquipment();
        // Some entities have no equipment. Without it no slot can be read, so only the presented
        // item decides.
        if (equipment == null) {
            if (ToolUseCancellationPolicy.shouldCancel(false, presentedDecision)) {
                event.setCancelled(true);
            }
            return;
        }
        ItemStack current = equipment.getItem(slot);
        ToolUseDecision currentDecision = plugin.getToolManager().inspectTool(current);
        // Reuses the current decision when the event gave no item or the same object as the slot's
        // stack.
        if (presented == null || presented == current) {
            presentedDecision = currentDecision;
        }
        if (!ToolUseCancellationPolicy.shouldCancel(false, currentDecision) && !ToolUseCancellationPolicy.shouldCancel(false, presentedDecision)) {
            return;
        }
        event.setCancelled(true);
        if (currentDecision.invalidQuavaRen()) {
            // The result of clearCurrent is ignored, since there is no player to notify.
            ExactEquipmentSlotRemoval.clearCurrent(equipment::getItem, equipment::setItem, slot, candidate -> plugin.getToolManager().inspectTool(candidate).invalidQuavaRen());
        }
    }

    /**
     * Compares with ItemStack.equals. A null current stack raises NullPointerException, and it or
     * any other runtime or linkage failure counts as no match.
     */
    private static boolean sameItemSnapshot(ItemStack current, ItemStack presented) {
        try {
            return current.equals(presented);
        } catch (RuntimeException | LinkageError failure) {
            return false;
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolPrepareCraft(PrepareItemCraftEvent event) {
        // Clearing the matrix result stops an invalid input from producing a craft preview.
        denyTransformation(event.getInventory().getMatrix(), () -> event.getInventory().setResult(null));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolCraft(CraftItemEvent event) {
        // The craft itself is also denied, in case a result is present when it is taken.
        denyTransformation(event.getInventory().getMatrix(), () -> {
            event.setCancelled(true);
            event.getInventory().setResult(null);
        });
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolPrepareAnvil(PrepareAnvilEvent event) {
        AnvilInventory inventory = event.getInventory();
        // The anvil's two input slots are the transformation inputs, and empty slots are passed
        // along as they are.
        denyTransformation(
                new ItemStack[] {inventory.getFirstItem(), inventory.getSecondItem()},
                () -> event.setResult(null));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolPrepareGrindstone(PrepareGrindstoneEvent event) {
        GrindstoneInventory inventory = event.getInventory();
        denyTransformation(
                new ItemStack[] {inventory.getUpperItem(), inventory.getLowerItem()},
                () -> event.setResult(null));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolPrepareSmithing(PrepareSmithingEvent event) {
        SmithingInventory inventory = event.getInventory();
        // Smithing inputs are the template, the equipment and the mineral.
        denyTransformation(smithingInputs(inventory), () -> event.setResult(null));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolSmith(SmithItemEvent event) {
        SmithingInventory inventory = event.getInventory();
        // The smithing take is cancelled and its result cleared, matching the pattern used for
        // crafting.
        denyTransformation(smithingInputs(inventory), () -> {
            event.setCancelled(true);
            inventory.setResult(null);
        });
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolTransformationResultTake(InventoryClickEvent event) {
        // Only result-slot clicks are of interest. The raw-slot range check keeps the test to
        // slots of the top inventory.
        if (event.getSlotType() != InventoryType.SlotType.RESULT) return;
        Inventory top = event.getView().getTopInventory();
        if (event.getRawSlot() < 0 || event.getRawSlot() >= top.getSize()) return;
        // At take time the anvil inputs are checked again, and the event is cancelled with the
        // result cleared if an input is invalid.
        if (top instanceof AnvilInventory inventory) {
            denyTransformation(
                    new ItemStack[] {inventory.getFirstItem(), inventory.getSecondItem()},
                    () -> { event.setCancelled(true); inventory.setResult(null); });
            return;
        }
        // The grindstone is handled the same way with its upper and lower items.
        if (top instanceof GrindstoneInventory inventory) {
            denyTransformation(
                    new ItemStack[] {inventory.getUpperItem(), inventory.getLowerItem()},
                    () -> { event.setCancelled(true); inventory.setResult(null); });
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolCrafterCraft(CrafterCraftEvent event) {
        // A crafter's storage contents serve as its inputs, and a denial cancels the craft.
        if (event.getBlock().getState() instanceof Crafter crafter) {
            denyTransformation(crafter.getInventory().getStorageContents(), () -> event.setCancelled(true));
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onToolCook(BlockCookEvent event) {
        // The cooking source is the only input.
        denyTransformation(new ItemStack[] {event.getSource()}, () -> event.setCancelled(true));
    }

    /**
     * The order is template, equipment, mineral.
     */
    private ItemStack[] smithingInputs(SmithingInventory inventory) {
        return new ItemStack[] {
                inventory.getInputTemplate(), inventory.getInputEquipment(), inventory.getInputMineral()
        };
    }

    /**
     * The input array is wrapped as a list and the tool manager's inspectTool is used as the
     * classifier. The policy decides whether to run the denial callback, and its boolean result is
     * returned.
     */
    private boolean denyTransformation(ItemStack[] inputs, Runnable denial) {
        return ToolTransformationPolicy.denyIfQuavaRenInput(
                Arrays.asList(inputs), plugin.getToolManager()::inspectTool, denial);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.isCancelled()) return;

        if (event.getWhoClicked() instanceof Player player) {
            // The route is built from the top inventory holder, the shop action type, the clicking
            // player, the raw slot, the top size, the cancelled state and whether the click was a
            // plain left click.
            InventoryActionRoute<ShopInventoryAction> route = InventoryRoutingPolicy.routeClick(
                    event.getView().getTopInventory().getHolder(),
                    ShopInventoryAction.class,
                    player.getUniqueId(),
                    event.getRawSlot(),
                    event.getView().getTopInventory().getSize(),
                    event.isCancelled(),
                    event.getClick() == ClickType.LEFT);
            // Clicks in inventories that the routing policy does not claim are left completely
            // alone.
            if (!route.owned()) return;
            // The cancel flag comes from the route, and any resolved action then goes to the shop
            // manager for that player.
            event.setCancelled(route.cancel());
            route.action().ifPresent(action -> plugin.getShopManager().handleAction(player, action));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // The policy checks the dragged raw slots against the top inventory size and the holder to
        // decide whether a drag into a shop inventory is blocked.
        if (InventoryRoutingPolicy.shouldCancelTopDrag(
                event.getView().getTopInventory().getHolder(),
                ShopInventoryAction.class,
                event.getRawSlots(),
                event.getView().getTopInventory().getSize())) {
            event.setCancelled(true);
        }
    }
}
