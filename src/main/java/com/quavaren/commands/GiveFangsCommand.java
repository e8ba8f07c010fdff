/*
 * Adds the amount to a player's Fangs through creditFangs. COMMITTED and OVERFLOW get lines of
 * their own.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerDataMutationResult;

import java.util.UUID;

public class GiveFangsCommand extends FangBalanceCommand {

    public GiveFangsCommand(QuavaRenPlugin plugin) {
        super(plugin, "&cAmount must be a positive whole number!");
    }

    @Override
    PlayerDataMutationResult apply(UUID target, int amount) {
        return plugin.getDataManager().creditFangs(target, amount);
    }

    @Override
    String describe(PlayerDataMutationResult result, String target, int amount) {
        return switch (result) {
            case COMMITTED -> "&aGave &e" + amount + " Fangs &ato &f" + target + "&a.";
            case OVERFLOW -> "&c" + target + "'s balance cannot hold " + amount + " more Fangs; nothing changed.";
            // Any other result returns null, which makes the base class report a failed save.
            default -> null;
        };
    }

    @Override
    String targetNotice(int amount) {
        return "&aYou received &e" + amount + " Fangs&a!";
    }
}
