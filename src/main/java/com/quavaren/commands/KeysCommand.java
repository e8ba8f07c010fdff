/*
 * Shows players their stored crate keys, either as a paged 54-slot chest menu or, for an admin
 * naming a player, as a chat list. Both paths load a balance snapshot from the data manager and
 * stop with a message if persistence fails. They then combine that snapshot with the crate
 * registry through KeyWalletCatalog.build, which yields entries carrying a state and a balance.
 * The menu path slices those entries into one page and stores the slot-to-action map in a
 * KeysWalletHolder tied to the inventory. It fills every slot with glass panes, then overwrites
 * the info, content and navigation slots. openWallet is public and takes any page index, not only
 * the first page the command opens.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerBalanceSnapshot;
import com.quavaren.data.PlayerDataPersistenceException;
import com.quavaren.keys.KeyWalletCatalog;
import com.quavaren.keys.KeyWalletEntry;
import com.quavaren.keys.KeyWalletState;
import com.quavaren.keys.KeyWalletView;
import com.quavaren.keys.KeysWalletAction;
import com.quavaren.keys.KeysWalletHolder;
import com.quavaren.keys.KeysWalletLayout;
import com.quavaren.libs.common.gui.model.PageSlice;
import com.quavaren.libs.common.gui.model.Pagination;
import com.quavaren.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class KeysCommand implements CommandExecutor {

    private final QuavaRenPlugin plugin;

    public KeysCommand(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An admin with an argument gets the chat summary for that player. A non-admin with
        // arguments falls through and, if they are a player, opens their own wallet.
        if (args.length >= 1 && sender.hasPermission("quavaren.admin")) {
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(ColorUtil.translate("&cPlayer not found!"));
                return true;
            }
            sendChatSummary(sender, target);
            return true;
        }

        if (sender instanceof Player player) {
            // The command always opens the first page, index 0.
            openWallet(player, 0);
            return true;
        }

        sender.sendMessage(ColorUtil.translate("&cOnly players can use /keys without arguments."));
        return true;
    }

    public void openWallet(Player player, int requestedPage) {
        // A load failure ends the call with a message, and no menu opens.
        final PlayerBalanceSnapshot balances;
        try {
            balances = plugin.getDataManager().getBalanceSnapshot(player.getUniqueId());
        } catch (PlayerDataPersistenceException failure) {
            player.sendMessage(ColorUtil.translate("&cYour key wallet could not be loaded. Please try again."));
            return;
        }
        KeyWalletView wallet = KeyWalletCatalog.build(
                plugin.getCrateRegistry().crates(),
                balances.keys()
        );
        // Cuts the full entry list down to the requested page of PAGE_SIZE entries. The slice also
        // reports the page index, the page count and whether neighbouring pages exist.
        PageSlice<KeyWalletEntry> page = Pagination.slice(
                wallet.entries(),
                requestedPage,
                KeyWalletCatalog.PAGE_SIZE
        );

        // Maps inventory slots to the actions they trigger on this page. The holder keeps that map
        // together with the owner's UUID.
        Map<Integer, KeysWalletAction> actions = KeysWalletLayout.actions(page);

        KeysWalletHolder holder = new KeysWalletHolder(player.getUniqueId(), actions);
        // Fifty-four slots make six rows. The title shows the page 1-based, so index 0 of 3 pages
        // reads (1/3).
        Inventory inventory = Bukkit.createInventory(
                holder,
                54,
                ColorUtil.translate("&8&lKey Wallet &7("
                        + (page.pageIndex() + 1) + "/" + page.totalPages() + ")")
        );
        // The holder is created before the inventory, so it can only be linked to it now, after
        // creation.
        holder.attach(inventory);
        // Panes go in first, so every later setItem replaces a pane and unused slots stay filled.
        fill(inventory);

        inventory.setItem(4, createInfoItem(player.getName(), wallet.totalKeys()));
        // The n-th entry goes to the n-th content slot, so a page may hold at most as many entries
        // as CONTENT_SLOTS lists.
        for (int index = 0; index < page.items().size(); index++) {
            inventory.setItem(
                    KeysWalletLayout.CONTENT_SLOTS.get(index),
                    createWalletItem(page.items().get(index))
            );
        }

        // The previous and next arrows appear only when that page exists, while the close button
        // in slot 49 is always present.
        if (page.hasPrevious()) {
            inventory.setItem(45, navigationItem(Material.ARROW, "&ePrevious Page"));
        }
        inventory.setItem(49, navigationItem(Material.BARRIER, "&cClose"));
        if (page.hasNext()) {
            inventory.setItem(53, navigationItem(Material.ARROW, "&eNext Page"));
        }
        player.openInventory(inventory);
    }

    private ItemStack createWalletItem(KeyWalletEntry entry) {
        // Retired crates always show a barrier, whatever icon they configured. Other states use
        // the configured icon, or a tripwire hook as the fallback.
        Material material = entry.state() == KeyWalletState.RETIRED
                ? Material.BARRIER
                : material(entry.icon(), Material.TRIPWIRE_HOOK);

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The switch covers all three states with no default, so adding a state breaks compilation
        // here until it is handled.
        String prefix = switch (entry.state()) {
            case AVAILABLE -> "&f&l";
            case UNAVAILABLE -> "&6&l";
            case RETIRED -> "&c&lRetired: ";
        };
        meta.setDisplayName(ColorUtil.translate(prefix + entry.displayName() + " Key"));

        List<String> lore = new ArrayList<>();
        lore.add(ColorUtil.translate("&7Stored: &e" + entry.balance()));
        lore.add("");
        switch (entry.state()) {
            case AVAILABLE -> {
                lore.add(ColorUtil.translate("&aThis crate is available."));
                lore.add(ColorUtil.translate("&7Use the key at a bound crate NPC."));
            }
            case UNAVAILABLE -> {
                lore.add(ColorUtil.translate("&6This crate is currently unavailable."));
                lore.add(ColorUtil.translate("&7Your existing keys are safely retained."));
            }
            case RETIRED -> {
                lore.add(ColorUtil.translate("&cThis crate has been deleted."));
                lore.add(ColorUtil.translate("&7Your retired key balance is retained."));
            }
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createInfoItem(String playerName, long totalKeys) {
        ItemStack item = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ColorUtil.translate("&e&l" + playerName + "'s Key Wallet"));
        meta.setLore(List.of(
                ColorUtil.translate("&7Total keys stored: &e" + totalKeys),
                "",
                ColorUtil.translate("&7Keys are stored virtually and"),
                ColorUtil.translate("&7remain tied to stable crate IDs.")
        ));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Unlike the menu, the chat summary lists every entry with no paging and marks unavailable and
     * retired crates after the balance.
     */
    private void sendChatSummary(CommandSender sender, Player target) {
        final PlayerBalanceSnapshot balances;
        try {
            balances = plugin.getDataManager().getBalanceSnapshot(target.getUniqueId());
        } catch (PlayerDataPersistenceException failure) {
            sender.sendMessage(ColorUtil.translate("&cThat key wallet could not be loaded."));
            return;
        }
        KeyWalletView wallet = KeyWalletCatalog.build(
                plugin.getCrateRegistry().crates(),
                balances.keys()
        );
        sender.sendMessage(ColorUtil.translate("&8&m               &r &e" + target.getName() + "'s Keys &8&m               "));
        for (KeyWalletEntry entry : wallet.entries()) {
            String status = switch (entry.state()) {
                case AVAILABLE -> "";
                case UNAVAILABLE -> " &6(unavailable)";
                case RETIRED -> " &c(retired)";
            };
            sender.sendMessage(ColorUtil.translate(
                    "  &7" + entry.displayName() + ": &e" + entry.balance() + status
            ));
        }
        sender.sendMessage(ColorUtil.translate("  &7Total: &e" + wallet.totalKeys()));
        sender.sendMessage(ColorUtil.translate("&8&m                                                 "));
    }

    private void fill(Inventory inventory) {
        // One pane instance is placed in every slot, and its name is a single space so hovering
        // shows no readable title.
        ItemStack pane = navigationItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, pane);
        }
    }

    private ItemStack navigationItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ColorUtil.translate(name));
        item.setItemMeta(meta);
        return item;
    }

    private Material material(String configured, Material fallback) {
        Material material = Material.matchMaterial(configured);
        // An unknown name or an air material falls back, because an air item cannot carry a name
        // or lore and would leave the slot empty.
        return material == null || material.isAir() ? fallback : material;
    }
}
