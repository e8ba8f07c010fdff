/*
 * Checks that /setafkzone 5 saves the admin's position and radius to config.yml. After 1200 ticks,
 * only the player inside the zone may be paid one Fang, as seen in messages and in /fangs
 * balances.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J7: /setafkzone saves the zone where the admin stands; inside it a boss bar counts down and a Fang lands each minute. */
class AfkZoneJobTest {

    @Test
    void zoneIsSavedAndPaysOnlyThoseInsideEachMinute(@TempDir Path root) throws Exception {
        try (StandInSession session = new StandInSession(root)) {
            // Teleporting first fixes the saved centre at 100, 64, 100, as the config.yml text
            // expects.
            String shown = session.run("join Steve op", "join Alex", "tp Steve 100 64 100", "cmd Steve /setafkzone 5");
            assertTrue(shown.contains("[Steve] &8[&cQuavaRen&8] &r&a&lAFK ZONE SET! ✓"));
            assertTrue(shown.contains("[Steve bossbar] &e⚡ Earning Fangs: 1/min | Next: 60s"));
            assertTrue(Files.readString(session.dataFolder().resolve("config.yml"))
                    .contains("afk-zone:\n  enabled: true\n  world: world\n  x: 100.0\n  y: 64.0\n  z: 100.0\n  radius: 5.0"));

            // At x 103 Steve is three blocks from the centre, inside radius 5, so the 1200 ticks
            // pay him one Fang.
            shown = session.run("tp Steve 103 64 100", "tick 1200");
            assertTrue(shown.contains("[Steve bossbar] &e⚡ Earning Fangs: 1/min | Next: 30s"));
            assertTrue(shown.contains("[Steve actionbar] &e⚡ +&61 Fang"));
            // Alex never entered the zone, so no line addressed to Alex may appear.
            assertFalse(shown.contains("[Alex"));
            shown = session.run("cmd Steve /fangs", "cmd Alex /fangs");
            assertTrue(shown.contains("[Steve] &8[&cQuavaRen&8] &r&7You have &61 &7Fangs."));
            // Alex's balance of 0 confirms that nothing was paid outside the zone.
            assertTrue(shown.contains("[Alex] &8[&cQuavaRen&8] &r&7You have &60 &7Fangs."));
        }
    }
}
