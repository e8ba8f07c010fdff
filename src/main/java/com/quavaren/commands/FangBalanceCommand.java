/*
 * Runs an admin balance change on an online player: checks the permission, requires exactly a name
 * and a whole number, then passes the player's UUID and the amount to the subclass's apply. The
 * subclass turns the result into the sender's line through describe; INVALID_INPUT uses the
 * invalid-amount text, and a null line falls back to a could-not-be-saved notice. The target
 * player is told only when the result reports committed.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerDataMutationResult;
import com.quavaren.utils.ColorUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Shared form of the admin balance edits: /<cmd> <player> <amount> on an online player. */
abstract class FangBalanceCommand implements CommandExecutor {

    protected final QuavaRenPlugin plugin;
    /**
     * Shown both when the amount does not parse and when apply returns INVALID_INPUT.
     */
    private final String invalidAmount;

    FangBalanceCommand(QuavaRenPlugin plugin, String invalidAmount) {
        this.plugin = plugin;
        this.invalidAmount = invalidAmount;
    }

    abstract PlayerDataMutationResult apply(UUID target, int amount);

    /** The sender's line for a result other than INVALID_INPUT or a failed save, or null for those. */
    abstract String describe(PlayerDataMutationResult result, String target, int amount);

    abstract String targetNotice(int amount);

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("quavaren.admin")) {
            sender.sendMessage(ColorUtil.translate("&cYou don't have permission to use this command!"));
            return true;
        }
        if (args.length != 2) {
            sender.sendMessage(ColorUtil.translate("&cUsage: /" + label + " <player> <amount>"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ColorUtil.translate("&cPlayer not found!"));
            return true;
        }

        final int amount;
        try {
            // parseInt accepts zero and negatives; any range check is left to apply, whose
            // INVALID_INPUT answer reuses the same text.
            amount = Integer.parseInt(args[1]);
        } catch (NumberFormatException invalid) {
            sender.sendMessage(ColorUtil.translate(invalidAmount));
            return true;
        }

        PlayerDataMutationResult result = apply(target.getUniqueId(), amount);
        String message = result == PlayerDataMutationResult.INVALID_INPUT ? invalidAmount
                : describe(result, target.getName(), amount);
        if (message == null) {
            message = "&cThe Fang balance of " + target.getName() + " could not be saved; nothing changed. Check console.";
        }
        String prefix = plugin.getConfig().getString("messages.prefix");
        sender.sendMessage(ColorUtil.translate(prefix + message));
        // Only a committed change messages the target, so overflow or a failed save is reported to
        // the sender alone.
        if (result.committed()) {
            target.sendMessage(ColorUtil.translate(prefix + targetNotice(amount)));
        }
        return true;
    }
}
