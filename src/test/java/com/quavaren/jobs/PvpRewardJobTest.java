/*
 * Checks PvP rewards. A kill pays the killer 8 Fangs, and the cooldown is kept per killer and
 * victim pair, so a revenge kill still pays.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8: a kill pays the killer Fangs; killing the same player again within the cooldown pays nothing. */
class PvpRewardJobTest {

    @Test
    void killPaysOncePerPairWithinTheCooldown(@TempDir Path root) {
        try (StandInSession session = new StandInSession(root)) {
            // The 30-damage hit is enough to kill Alex, which the reward lines confirm.
            String shown = session.run("join Steve", "join Alex", "hit Steve Alex 30");
            assertTrue(shown.contains("[Steve actionbar] &c⚔ +&68 Fangs"));
            assertTrue(shown.contains("[Steve] &8[&cQuavaRen&8] &r&a+8 Fangs &7for killing &cAlex&7!"));

            shown = session.run("hit Steve Alex 30");
            // Same killer and same victim inside the cooldown: only a wait message, with no
            // payment.
            assertTrue(shown.contains("s before earning Fangs from Alex again!"));
            assertFalse(shown.contains("+8 Fangs"));
            // The pair is reversed, so Alex is paid even though Steve's cooldown is running.
            assertTrue(session.run("hit Alex Steve 30").contains("[Alex] &8[&cQuavaRen&8] &r&a+8 Fangs &7for killing &cSteve&7!"));
            // Steve holds only the first 8, because the repeat kill paid nothing.
            assertTrue(session.run("cmd Steve /fangs").contains("You have &68 &7Fangs."));
        }
    }
}
