/*
 * Runs the admin /quavaren command with its reload, stats and help subcommands, all behind the
 * quavaren.admin permission. Reload asks the plugin for a detailed result and maps each of its
 * three statuses to a message: the configured success text, or a fixed warning when the reload was
 * rejected or needs a restart. Stats reads the online player count, the plugin version and a count
 * of hourly-drop crates from a crate registry snapshot. Every path returns true, so Bukkit never
 * prints the usage text.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.reload.ReloadResult;
import com.quavaren.utils.ColorUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class QuavaRenCommand implements CommandExecutor {

    private final QuavaRenPlugin plugin;

    public QuavaRenCommand(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("quavaren.admin")) {
            sender.sendMessage(ColorUtil.translate("&cYou don't have permission to use this command!"));
            return true;
        }

        // With no arguments the help text is shown instead of an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommands match case-insensitively, so RELOAD and reload do the same thing.
        switch (args[0].toLowerCase()) {
            case "reload": {
                ReloadResult result = plugin.reloadDetailed();
                // The switch covers all three statuses with no default, so a new status breaks
                // compilation here until it is given a message.
                String message = switch (result.status()) {
                    // Only the success message is configurable, and it falls back to the built-in
                    // text when the key is missing.
                    case APPLIED -> plugin.getConfig().getString(
                            "messages.reload-success",
                            "&aQuavaRen configuration reloaded!");
                    case REJECTED -> "&cReload was rejected before coordinated core publication; the prior live core remains active. Check console.";
                    case APPLIED_RESTART_REQUIRED -> "&cReload applied core state but cached application or rollback was incomplete. Restart the server and check console.";
                };
                sender.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + message));
                break;
            }
            case "stats":
                sendStats(sender);
                break;
            case "help":
                sendHelp(sender);
                break;
            default:
                // Unknown subcommands get a hint instead of the help text.
                sender.sendMessage(ColorUtil.translate("&cUnknown subcommand! Use /quavaren help"));
                break;
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtil.translate("&8&m------------&r &c&lWOLF LOOT &8&m------------"));
        sender.sendMessage(ColorUtil.translate("&e/fangs [player] &7- Check Fang balance"));
        sender.sendMessage(ColorUtil.translate("&e/wolfshop &7- Open the Wolf Shop"));
        sender.sendMessage(ColorUtil.translate("&c&lADMIN COMMANDS:"));
        sender.sendMessage(ColorUtil.translate("&e/givefangs <player> <amount> &7- Give Fangs"));
        sender.sendMessage(ColorUtil.translate("&e/takefangs <player> <amount> &7- Take Fangs"));
        sender.sendMessage(ColorUtil.translate("&e/setfangs <player> <amount> &7- Set Fangs"));
        sender.sendMessage(ColorUtil.translate("&e/quavaren reload &7- Reload config"));
        sender.sendMessage(ColorUtil.translate("&e/quavaren stats &7- View stats"));
        sender.sendMessage(ColorUtil.translate("&8&m--------------------------------"));
    }

    private void sendStats(CommandSender sender) {
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        // Counts eligible crates from a single registry snapshot.
        QuavaRenStatsStatus distribution = QuavaRenStatsStatus.from(
                plugin.getCrateRegistry().snapshot()
        );

        sender.sendMessage(ColorUtil.translate("&8&m------------&r &c&lWOLF LOOT STATS &8&m------------"));
        sender.sendMessage(ColorUtil.translate("&7Online Players: &e" + onlinePlayers));
        sender.sendMessage(ColorUtil.translate("&7Plugin Version: &e"
                + plugin.getDescription().getVersion()));
        sender.sendMessage(ColorUtil.translate("&7Distribution: &e"
                + distribution.distributionSummary()));
        sender.sendMessage(ColorUtil.translate("&8&m------------------------------------"));
    }
}
