/*
 * Checks the hourly key drop. The test writes two crates, one with the drop off and one with the
 * drop on at 100 percent. It then runs the clock up to the hour and checks the broadcast, the
 * per-player line and the saved key count.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9: each hour every online player rolls each crate's drop chance; won keys are announced and saved. */
class HourlyKeyDropJobTest {

    /**
     * Pup has chance 100 but its drop is disabled, so it never rolls. Alpha is enabled at 100
     * percent with amount 2, so each hourly roll wins 2 Alpha keys.
     */
    private static final String CRATES = """
            schema-version: 2
            crates:
              pup: {display-name: Pup, icon: CHEST, enabled: true, archived: false, shop: {enabled: true, cost: 100},
                hourly-drop: {enabled: false, chance-percent: 100, amount: 1}, fancy-npc-ids: [], rewards: []}
              alpha: {display-name: Alpha, icon: ENDER_CHEST, enabled: true, archived: false, shop: {enabled: true, cost: 400},
                hourly-drop: {enabled: true, chance-percent: 100, amount: 2}, fancy-npc-ids: [], rewards: []}
            """;

    @Test
    void anHourDropsTheWonKeysToEveryOnlinePlayer(@TempDir Path root) throws Exception {
        Files.createDirectories(root.resolve("plugins/QuavaRen"));
        Files.writeString(root.resolve("plugins/QuavaRen/crates.yml"), CRATES);
        try (StandInSession session = new StandInSession(root)) {
            // At 20 ticks a second an hour is 72000 ticks, so 71990 stops ten ticks short and
            // nothing may drop yet.
            assertFalse(session.run("join Steve", "tick 71990").contains("HOURLY KEY DROPS"));
            // The last 10 ticks reach tick 72000.
            String shown = session.run("tick 10");
            assertTrue(shown.contains("[broadcast] &8[&c&lWOLF&7&lLOOT&8]&r &6&l🐺 HOURLY KEY DROPS! 🐺"));
            assertTrue(shown.contains("[Steve]   &72x &rAlpha &7Key"));
            // Pup is announced nowhere, because its drop is disabled.
            assertFalse(shown.contains("Pup"));
            Path data = Files.list(session.dataFolder().resolve("playerdata")).findFirst().orElseThrow();
            // The keys are on disk while the server still runs, so a drop is saved without waiting
            // for stop.
            assertTrue(Files.readString(data).contains("keys:\n  alpha: 2\n"));
        }
    }
}
