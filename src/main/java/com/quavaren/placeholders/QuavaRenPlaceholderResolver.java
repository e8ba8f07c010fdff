/*
 * Maps a placeholder identifier to display text. Balance placeholders read the lazily supplied
 * snapshot, and the countdown placeholder reads the seconds supplier. Each supplier is called only
 * for the identifiers that need it, and an unrecognised identifier returns null.
 */
package com.quavaren.placeholders;

import com.quavaren.data.PlayerBalanceSnapshot;

import java.util.Objects;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Pure placeholder calculator. Player balances are read only through the supplied snapshot.
 */
public final class QuavaRenPlaceholderResolver {

    public String resolve(
        String identifier,
        Supplier<PlayerBalanceSnapshot> playerData,
        LongSupplier secondsUntilNextDrop
    ) {
        Objects.requireNonNull(identifier, "identifier");
        Objects.requireNonNull(playerData, "playerData");
        Objects.requireNonNull(secondsUntilNextDrop, "secondsUntilNextDrop");

        if (identifier.equals("fangs")) {
            PlayerBalanceSnapshot snapshot = playerData.get();
            // A null snapshot yields "0" instead of null, so a known balance identifier always
            // produces text.
            return snapshot == null ? "0" : String.valueOf(snapshot.fangs());
        }

        if (identifier.equals("keydrop_countdown")) {
            long seconds = secondsUntilNextDrop.getAsLong();
            if (seconds <= 0L) {
                return "Soon!";
            }
            // Example: 125 seconds gives 2m 05s, since 125 / 60 is 2 and 125 % 60 is 5, padded to
            // two digits.
            return String.format("%dm %02ds", seconds / 60L, seconds % 60L);
        }

        if (identifier.equals("keys_total")) {
            PlayerBalanceSnapshot snapshot = playerData.get();
            return snapshot == null ? "0" : String.valueOf(snapshot.getTotalKeys());
        }

        // The keys_total test runs first, so that identifier never reaches here. The length test
        // rejects a bare "keys_", and the remainder goes to getKeys unchanged.
        if (identifier.startsWith("keys_") && identifier.length() > "keys_".length()) {
            PlayerBalanceSnapshot snapshot = playerData.get();
            return snapshot == null
                ? "0"
                : String.valueOf(snapshot.getKeys(identifier.substring("keys_".length())));
        }

        return null;
    }
}
