/*
 * Opens the admin hub for a player holding quavaren.admin, through the plugin's admin menu
 * controller.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.utils.ColorUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QuavaRenAdminCommand implements CommandExecutor {

    private final QuavaRenPlugin plugin;

    public QuavaRenAdminCommand(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // openHub takes a Player, so other senders are refused before the permission check.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtil.translate("&cThis command can only be used by players!"));
            return true;
        }
        // The prefix falls back to an empty string when messages.prefix is missing from the
        // config.
        if (!player.hasPermission("quavaren.admin")) {
            player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix", "")
                    + "&cYou don't have permission to use this command!"));
            return true;
        }
        plugin.getAdminMenuController().openHub(player);
        return true;
    }
}
