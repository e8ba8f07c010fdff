/*
 * Sends bad input to the balance, AFK zone and main commands. The cases are a non-numeric amount,
 * a negative balance, an unknown player, a missing argument, out-of-range and non-numeric radii,
 * and an unknown subcommand. Each refusal message is then checked, along with an unchanged zero
 * balance and a still-disabled AFK zone.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bad input to the balance and AFK zone commands is refused and changes nothing. */
class CommandInputRulesTest {

    @Test
    void badInputIsRefusedAndChangesNothing(@TempDir Path root) throws Exception {
        try (StandInSession session = new StandInSession(root)) {
            // Every command runs in one call so all output is checked together; each assertion
            // below matches one of these commands.
            String shown = session.run("join Steve op", "cmd Steve /givefangs Steve abc", "cmd Steve /setfangs Steve -1",
                    "cmd Steve /givefangs Nobody 5", "cmd Steve /takefangs Steve", "cmd Steve /setafkzone 0.5",
                    "cmd Steve /setafkzone wide", "cmd Steve /quavaren bogus", "cmd Steve /fangs");
            assertTrue(shown.contains("[Steve] &cAmount must be a positive whole number!"));
            // setfangs accepts zero but not -1, so its message differs from the one givefangs
            // gives for "abc".
            assertTrue(shown.contains("[Steve] &8[&cQuavaRen&8] &r&cAmount must be zero or a positive whole number!"));
            assertTrue(shown.contains("[Steve] &cPlayer not found!"));
            assertTrue(shown.contains("[Steve] &cUsage: /takefangs <player> <amount>"));
            // 0.5 parses as a number but is below 1, so it gets the range message; "wide" fails
            // parsing and gets the next one.
            assertTrue(shown.contains("[Steve] &8[&cQuavaRen&8] &r&cRadius must be between 1 and 100!"));
            assertTrue(shown.contains("[Steve] &8[&cQuavaRen&8] &r&cInvalid radius! Must be a number."));
            assertTrue(shown.contains("[Steve] &cUnknown subcommand! Use /quavaren help"));
            // The last /fangs shows that none of the refused commands moved Steve's balance from
            // 0.
            assertTrue(shown.contains("You have &60 &7Fangs."));
            // enabled: false shows that neither /setafkzone call saved a zone.
            assertTrue(Files.readString(session.dataFolder().resolve("config.yml")).contains("afk-zone:\n  enabled: false"));
        }
    }
}
