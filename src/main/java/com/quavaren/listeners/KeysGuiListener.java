/*
 * Routes clicks and drags in the keys wallet GUI's top inventory through InventoryRoutingPolicy,
 * matched against KeysWalletAction holders. For a click the route owns, the listener sets the
 * event's cancellation from the route and then applies the route's optional action. Close shuts
 * the inventory, and Navigate reopens the wallet at another page through the shared KeysCommand.
 * Drags are only ever cancelled and never turned into actions.
 */
package com.quavaren.listeners;

import com.quavaren.commands.KeysCommand;
import com.quavaren.gui.holder.InventoryActionRoute;
import com.quavaren.gui.holder.InventoryRoutingPolicy;
import com.quavaren.keys.KeysWalletAction;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public final class KeysGuiListener implements Listener {
    private final KeysCommand keysCommand;

    public KeysGuiListener(KeysCommand keysCommand) {
        this.keysCommand = Objects.requireNonNull(keysCommand, "keysCommand");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.isCancelled()
                || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Only a plain left click passes true as the last argument; shift, right and other click
        // types pass false.
        final InventoryActionRoute<KeysWalletAction> route = InventoryRoutingPolicy.routeClick(
                event.getView().getTopInventory().getHolder(),
                KeysWalletAction.class,
                player.getUniqueId(),
                event.getRawSlot(),
                event.getView().getTopInventory().getSize(),
                event.isCancelled(),
                event.getClick() == ClickType.LEFT);
        // Clicks the route does not own are left alone, neither cancelled nor handled.
        if (!route.owned()) {
            return;
        }
        // Cancellation is set before the action runs, so closing or reopening the inventory
        // happens on a click whose cancellation is already decided.
        event.setCancelled(route.cancel());
        route.action().ifPresent(action -> handle(player, action));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        if (InventoryRoutingPolicy.shouldCancelTopDrag(
                event.getView().getTopInventory().getHolder(),
                KeysWalletAction.class,
                event.getRawSlots(),
                event.getView().getTopInventory().getSize())) {
            event.setCancelled(true);
        }
    }

    /**
     * Action types other than Close and Navigate fall through with no effect.
     */
    private void handle(Player player, KeysWalletAction action) {
        if (action instanceof KeysWalletAction.Close) {
            player.closeInventory();
        } else if (action instanceof KeysWalletAction.Navigate navigate) {
            keysCommand.openWallet(player, navigate.page());
        }
    }
}
