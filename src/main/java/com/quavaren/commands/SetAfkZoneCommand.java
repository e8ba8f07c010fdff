/*
 * Lets an admin player set the AFK zone around where they stand, with the radius given as the
 * single argument. It checks the sender type, permission and argument count, then parses the
 * radius and checks its bounds. It builds an AfkZonePlacement from the player's world and
 * coordinates and hands it to the admin config mutation service. Each failed step sends a prefixed
 * message and returns, and only an APPLIED result leads to the success summary. Every path returns
 * true.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.config.AdminConfigMutationService;
import com.quavaren.admin.config.AfkZonePlacement;
import com.quavaren.utils.ColorUtil;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetAfkZoneCommand implements CommandExecutor {

    private final QuavaRenPlugin plugin;

    public SetAfkZoneCommand(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A player is required because the zone centre comes from the sender's location.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ColorUtil.translate("&cThis command can only be used by players!"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("quavaren.admin")) {
            player.sendMessage(ColorUtil.translate(
                plugin.getConfig().getString("messages.prefix") + "&cYou don't have permission to use this command!"));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + "&cUsage: &e/setafkzone <radius>"));
            player.sendMessage(ColorUtil.translate("  &7Example: &f/setafkzone 15 &7(15 block radius)"));
            return true;
        }

        final double radius;
        try {
            // parseDouble accepts NaN and Infinity, which the isFinite check rejects. The range is
            // inclusive, so 1 and 100 pass while 0.5 or 150 fail.
            radius = Double.parseDouble(args[0]);
            if (!Double.isFinite(radius) || radius < 1 || radius > 100) {
                player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + "&cRadius must be between 1 and 100!"));
                return true;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + "&cInvalid radius! Must be a number."));
            return true;
        }

        Location loc = player.getLocation();
        // Stops before building the placement, which needs a world name.
        if (loc.getWorld() == null) {
            player.sendMessage(ColorUtil.translate(plugin.getConfig()
                    .getString("messages.prefix") + "&cYour current world is unavailable; nothing was changed."));
            return true;
        }

        final AfkZonePlacement placement;
        try {
            // The placement constructor applies its own bounds and throws
            // IllegalArgumentException, which is turned into a message for the player.
            placement = new AfkZonePlacement(
                    loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), radius);
        } catch (IllegalArgumentException invalid) {
            player.sendMessage(ColorUtil.translate(plugin.getConfig()
                    .getString("messages.prefix") + "&cThat location/radius is outside safe bounds; nothing was changed."));
            return true;
        }
        var result = plugin.getAdminConfigMutationService().saveAfkZone(placement);
        // Each non-applied status reports how far the save got, so the admin knows whether disk or
        // live state may have changed.
        if (result.status() != AdminConfigMutationService.Status.APPLIED) {
            String failure = switch (result.status()) {
                case SAVE_FAILED -> "&cThe AFK zone could not be saved; disk and live state are unchanged.";
                case APPLY_REJECTED -> "&cThe AFK candidate was rejected and rolled back; live core state is unchanged.";
                case RESTART_REQUIRED -> "&cThe AFK update may be durable/partly live. Do not repeat it; restart and check console.";
                // This branch exists only so the switch covers every status, since the enclosing
                // check already excludes APPLIED.
                case APPLIED -> throw new IllegalStateException("unreachable");
            };
            player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + failure));
            return true;
        }

        player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix") + "&a&lAFK ZONE SET! ✓"));
        player.sendMessage(ColorUtil.translate("  &7World: &f" + loc.getWorld().getName()));
        player.sendMessage(ColorUtil.translate("  &7Location: &f" + String.format("%.1f, %.1f, %.1f", loc.getX(), loc.getY(), loc.getZ())));
        // The radius prints as a double, so an input of 15 shows as 15.0 blocks.
        player.sendMessage(ColorUtil.translate("  &7Radius: &e" + radius + " blocks"));
        player.sendMessage("");
        player.sendMessage(ColorUtil.translate("  &7Players in this zone will earn:"));
        player.sendMessage(ColorUtil.translate("  &e⚡ 1 Fang per minute"));
        player.sendMessage("");
        player.sendMessage(ColorUtil.translate("  &7To test: Stand here and watch for the boss bar!"));

        return true;
    }
}
