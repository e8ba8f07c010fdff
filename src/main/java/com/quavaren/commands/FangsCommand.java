/*
 * Handles the Fangs balance command. With no arguments a player sees their own balance through the
 * configured message, and with one argument an admin sees an online player's balance. Any other
 * argument count returns false.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerData;
import com.quavaren.utils.ColorUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FangsCommand implements CommandExecutor {

    private final QuavaRenPlugin plugin;

    public FangsCommand(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // Check own balance
            if (!(sender instanceof Player)) {
                sender.sendMessage(ColorUtil.translate("&cOnly players can check their own balance!"));
                return true;
            }

            Player player = (Player) sender;
            PlayerData data = plugin.getDataManager().getPlayerData(player.getUniqueId());

            // The configured balance text is expected to contain {amount}, which is replaced with
            // the stored Fang count. The prefix is then prepended before colour translation.
            String message = plugin.getConfig().getString("messages.fang-balance")
                    .replace("{amount}", String.valueOf(data.getFangs()));

            player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + message));
            return true;

        } else if (args.length == 1) {
            // Check other player balance (admin only)
            if (!sender.hasPermission("quavaren.admin")) {
                sender.sendMessage(ColorUtil.translate("&cYou don't have permission to check other players' balances!"));
                return true;
            }

            // Bukkit.getPlayer matches only online players, so an offline name reports Player not
            // found.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(ColorUtil.translate("&cPlayer not found!"));
                return true;
            }

            PlayerData data = plugin.getDataManager().getPlayerData(target.getUniqueId());
            // The body is translated once here and again together with the prefix on the next
            // line.
            String message = ColorUtil.translate("&f" + target.getName() + " &7has &e" + data.getFangs() + " Fangs&7.");
            sender.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + message));
            return true;
        }

        // Returning false makes Bukkit send the command's usage text, which happens for two or
        // more arguments.
        return false;
    }
}
