/*
 * Checks that /fangs shows a player their own balance, that an op can look up someone else's, and
 * that a non-op is refused.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: /fangs shows your own balance; an admin sees another player's, others may not. */
class FangsJobTest {

    @Test
    void showsOwnBalanceAndOnlyAdminsSeeOthers(@TempDir Path root) {
        try (StandInSession session = new StandInSession(root)) {
            session.run("join Steve op", "join Alex", "cmd console /givefangs Alex 12");
            assertTrue(session.run("cmd Alex /fangs").contains("[Alex] &8[&cQuavaRen&8] &r&7You have &612 &7Fangs."));
            assertTrue(session.run("cmd Steve /fangs Alex").contains("[Steve] &8[&cQuavaRen&8] &r&fAlex &7has &e12 Fangs&7."));
            // Alex is not op, so naming another player is refused.
            assertTrue(session.run("cmd Alex /fangs Steve").contains("[Alex] &cYou don't have permission"));
        }
    }
}
