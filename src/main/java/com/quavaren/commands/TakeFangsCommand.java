/*
 * Supplies the take-specific pieces of a Fang balance command. It passes the rejection text for a
 * bad amount to the superclass, debits the target through the data manager's debitFangs, and
 * builds the message text for a debit result and for the player who lost the Fangs; any result
 * other than COMMITTED or INSUFFICIENT_FANGS gets a null description.
 */
package com.quavaren.commands;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerDataMutationResult;

import java.util.UUID;

public class TakeFangsCommand extends FangBalanceCommand {

    public TakeFangsCommand(QuavaRenPlugin plugin) {
        super(plugin, "&cAmount must be a positive whole number!");
    }

    @Override
    PlayerDataMutationResult apply(UUID target, int amount) {
        return plugin.getDataManager().debitFangs(target, amount);
    }

    @Override
    String describe(PlayerDataMutationResult result, String target, int amount) {
        return switch (result) {
            case COMMITTED -> "&aTook &e" + amount + " Fangs &afrom &f" + target + "&a.";
            case INSUFFICIENT_FANGS -> "&f" + target + " &cdoes not have &e" + amount + " Fangs&c; nothing changed.";
            default -> null;
        };
    }

    @Override
    String targetNotice(int amount) {
        return "&e" + amount + " Fangs &cwere taken from you.";
    }
}
