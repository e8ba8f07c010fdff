/*
 * Replaces a player's Fang balance with the amount through setFangs. Only COMMITTED gets a line of
 * its own; any other result that reaches describe returns null, so the base class reports a failed
 * save, and INVALID_INPUT is answered before describe is called.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerDataMutationResult;

import java.util.UUID;

public class SetFangsCommand extends FangBalanceCommand {

    public SetFangsCommand(QuavaRenPlugin plugin) {
        super(plugin, "&cAmount must be zero or a positive whole number!");
    }

    @Override
    PlayerDataMutationResult apply(UUID target, int amount) {
        return plugin.getDataManager().setFangs(target, amount);
    }

    @Override
    String describe(PlayerDataMutationResult result, String target, int amount) {
        return result == PlayerDataMutationResult.COMMITTED
                ? "&aSet &f" + target + "&a's balance to &e" + amount + " Fangs&a." : null;
    }

    @Override
    String targetNotice(int amount) {
        return "&7Your Fang balance was set to &e" + amount + "&7.";
    }
}
