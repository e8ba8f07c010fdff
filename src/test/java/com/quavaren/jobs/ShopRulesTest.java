/*
 * Checks that refused shop purchases take no Fangs. Three refusals are driven in one session: a
 * balance that is too low, a full inventory when buying a spawner, and a transformation still on
 * cooldown.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shop refusals: short of Fangs, no free slot for a spawner, a transformation on cooldown; none charges. */
class ShopRulesTest {

    @Test
    void refusedPurchasesChargeNothing(@TempDir Path root) {
        StandInSession session = new StandInSession(root);
        session.run("join Steve", "cmd console /givefangs Steve 90");
        // 90 is below the 100 a Pup key costs.
        assertTrue(session.run("cmd Steve /wolfshop", "click Steve 19", "click Steve 10")
                .contains("You need 100 Fangs but only have 90."));

        session.run("cmd console /setfangs Steve 1600");
        // 36 stacks of 64 stone fill every main inventory slot.
        session.run(IntStream.range(0, 36).mapToObj(slot -> "give Steve STONE 64").toArray(String[]::new));
        assertTrue(session.run("cmd Steve /wolfshop", "click Steve 21", "click Steve 10")
                .contains("You need an empty inventory slot before buying a spawner."));

        // Slot 25 buys a transformation for 300 Fangs, and 6000 ticks, 300 seconds, run it out.
        // The second buy then meets the cooldown.
        session.run("cmd Steve /wolfshop", "click Steve 25", "click Steve 10", "tick 6000");
        String again = session.run("cmd Steve /wolfshop", "click Steve 25", "click Steve 10");
        assertTrue(again.contains("You must wait") && !again.contains("transformed"), again);
        // 1600 - 300 = 1300: only the first transformation was charged.
        assertTrue(session.run("cmd Steve /fangs").contains("You have &61300 &7Fangs."));
        // The refused key buy must not have added a Pup key.
        assertFalse(session.run("cmd console /keys Steve").contains("Pup: &e1"));
        session.close();
    }
}
