/*
 * Checks the key wallet. Steve buys one Pup key with the bundled 100-Fang price, opens /keys, and
 * the menu is checked. Slot 49 closes the menu. An op's /keys Steve summary and the saved file are
 * then checked.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10: /keys opens the player's key wallet; an admin's /keys <player> lists that player's keys. */
class KeysJobTest {

    @Test
    void walletShowsBoughtKeyAndAdminSeesIt(@TempDir Path root) throws Exception {
        StandInSession session = new StandInSession(root);
        // Clicks 19 and 10 open the key category and buy its first key, Pup, for all 100 Fangs.
        session.run("join Steve", "join Admin op", "cmd console /givefangs Steve 100",
                "cmd Steve /wolfshop", "click Steve 19", "click Steve 10", "cmd Steve /keys");
        String wallet = session.run("view Steve");
        assertTrue(wallet.contains("&8&lKey Wallet &7(1/1)") && wallet.contains("[&7Total keys stored: &e1"));
        assertTrue(wallet.contains("slot 10: CHEST x1 \"&f&lPup Key\" [&7Stored: &e1"));
        // After this click, the next view must no longer show the wallet.
        session.run("click Steve 49");
        assertFalse(session.run("view Steve").contains("Key Wallet"));
        String summary = session.run("cmd Admin /keys Steve");
        assertTrue(summary.contains("[Admin]   &7Pup: &e1") && summary.contains("[Admin]   &7Total: &e1"));
        session.close();
        // Two players joined, so there are two files. The filter picks the one whose name holds
        // the fragment, and only the buyer's file can pass the pup: 1 check.
        Path data = Files.list(session.dataFolder().resolve("playerdata"))
                .filter(file -> file.toString().contains("5627dd98")).findFirst().orElseThrow();
        assertTrue(Files.readString(data).contains("pup: 1"));
    }
}
