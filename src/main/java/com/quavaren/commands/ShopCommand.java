/*
 * Opens the Wolf Shop for the player who runs the command, through the plugin's shop manager.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.utils.ColorUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShopCommand implements CommandExecutor {

    private final QuavaRenPlugin plugin;

    public ShopCommand(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any player may use it: the sender must be a Player, and no permission is checked.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtil.translate("&cOnly players can open the Wolf Shop!"));
            return true;
        }
        plugin.getShopManager().openShop(player);
        return true;
    }
}
