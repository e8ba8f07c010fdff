/*
 * Connects Bukkit inventory events to the admin menu controller. Clicks go through
 * AdminRoutingPolicy, which sees the top holder, slot, cancellation state, gesture support, a lazy
 * permission check and the controller's sessions. Owned clicks are cancelled and are then either
 * rejected with a message or handed to the controller. Drags onto admin menus are cancelled, and
 * an owner's close releases the session token through the scheduler.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.AdminActionRoute;
import com.quavaren.admin.AdminActionRouteStatus;
import com.quavaren.admin.AdminClickGesture;
import com.quavaren.admin.AdminInventoryAction;
import com.quavaren.admin.AdminInventoryHolder;
import com.quavaren.admin.AdminMenuController;
import com.quavaren.admin.AdminRoutingPolicy;
import com.quavaren.gui.holder.InventoryRoutingPolicy;
import com.quavaren.utils.ColorUtil;

import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Thin Bukkit adapter for the administrator's GUI. Clicks and drags run at
 * HIGHEST, close cleanup runs at MONITOR.
 */
public final class AdminGuiListener implements Listener {

    /**
     * Both are required; the controller holds the admin sessions that routing checks against.
     */
    private final QuavaRenPlugin plugin; private final AdminMenuController controller;

    public AdminGuiListener(QuavaRenPlugin plugin, AdminMenuController controller) {
        this.plugin = Objects.requireNonNull(plugin, "plugin"); this.controller = Objects.requireNonNull(controller, "controller");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // An unrecognised click type becomes null. Routing sees it as an unsupported gesture, and
        // it reaches the controller as null if an action is still produced.
        AdminClickGesture click = AdminClickGesture.from(event.getClick()).orElse(null);
        // Permission is passed as a supplier, so the policy decides whether to query it. The
        // existing cancellation flag is passed in because this handler does not skip cancelled
        // events.
        AdminActionRoute route = AdminRoutingPolicy.routeClick(event.getView().getTopInventory().getHolder(),
                player.getUniqueId(), event.getRawSlot(), event.getView().getTopInventory().getSize(),
                event.isCancelled(), click != null, () -> player.hasPermission("quavaren.admin"), controller.sessions());
        if (!route.owned()) return;
        // Every owned click is cancelled, whatever its status, so nothing moves in or out of the
        // menu.
        event.setCancelled(true);
        if (route.status() == AdminActionRouteStatus.PERMISSION_DENIED) {
            player.sendMessage(ColorUtil.translate("&cYou no longer have QuavaRen admin permission.")); player.closeInventory(); return;
        }
        // Expired and stale sessions share one message and close the view, so the player reopens a
        // fresh menu.
        if (route.status() == AdminActionRouteStatus.EXPIRED_SESSION || route.status() == AdminActionRouteStatus.STALE_SESSION) {
            player.sendMessage(ColorUtil.translate("&cThat admin menu expired; reopen /wolflootadmin.")); player.closeInventory(); return;
        }
        route.action().ifPresent(action -> controller.handle(player, action, click));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (InventoryRoutingPolicy.shouldCancelTopDrag(event.getView().getTopInventory().getHolder(),
                AdminInventoryAction.class, event.getRawSlots(), event.getView().getTopInventory().getSize())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        // Cleanup runs only when the menu's owner closes it; any other player closing the same
        // inventory leaves the session alone.
        if (!(event.getPlayer() instanceof Player player)
                || !(event.getInventory().getHolder() instanceof AdminInventoryHolder holder)
                || !holder.ownerId().equals(player.getUniqueId())) return;
        Runnable cleanup = () -> controller.closeInventorySession(player.getUniqueId(), holder.sessionToken());
        // The failure is logged only at FINE because the dispatcher has already run the cleanup
        // inline.
        AdminCloseSessionDispatcher.dispatch(plugin.isEnabled(), task -> plugin.getServer().getScheduler().runTask(plugin, task), cleanup)
                .ifPresent(failure -> plugin.getLogger().log(Level.FINE,
                        "Admin inventory close scheduling failed; session was cleaned synchronously", failure));
    }
}
