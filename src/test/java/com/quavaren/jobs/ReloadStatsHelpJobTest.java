/*
 * Checks that /quavaren reload treats config.yml and crates.yml as one unit. Both files are edited
 * on disk during the session. The stats count and a changed /fangs message show which state is
 * live after each reload.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4: /quavaren reload applies config.yml and crates.yml together, or neither when one is bad; stats and help. */
class ReloadStatsHelpJobTest {

    @Test
    void reloadAppliesBothFilesOrKeepsTheOldState(@TempDir Path root) throws Exception {
        try (StandInSession session = new StandInSession(root)) {
            Path config = session.dataFolder().resolve("config.yml");
            Path crates = session.dataFolder().resolve("crates.yml");
            String bundledConfig = Files.readString(config);
            session.run("join Steve op");
            // Five bundled crates are eligible for the scheduled drop.
            assertTrue(session.run("cmd Steve /quavaren stats").contains("Distribution: &eScheduled (5 eligible crates)"));
            assertTrue(session.run("cmd Steve /quavaren help").contains("&e/quavaren reload &7- Reload config"));

            // Only this message text changes, so /fangs shows whether the new config was applied.
            Files.writeString(config, bundledConfig.replace("&7You have", "&7Balance:"));
            // A drop chance of 0 takes that crate out of the eligible set, so 5 becomes 4.
            Files.writeString(crates, Files.readString(crates).replace("chance-percent: 20", "chance-percent: 0"));
            assertTrue(session.run("cmd Steve /quavaren reload").contains("&aQuavaRen configuration and crates reloaded."));
            assertTrue(session.run("cmd Steve /quavaren stats").contains("(4 eligible crates)"));
            // Steve has no Fangs, and the new "Balance:" wording is live.
            assertTrue(session.run("cmd Steve /fangs").contains("&7Balance: &60 &7Fangs."));

            // A valid config edit is paired with an unparseable crates.yml.
            Files.writeString(config, bundledConfig.replace("&7You have", "&7Wallet:"));
            Files.writeString(crates, "schema-version: 2\ncrates: [broken\n");
            assertTrue(session.run("cmd Steve /quavaren reload").contains("&cReload was rejected"));
            // Still 4 crates and still "Balance:", not "Wallet:": the good config was held back
            // with the bad crates.
            assertTrue(session.run("cmd Steve /quavaren stats").contains("(4 eligible crates)"));
            assertTrue(session.run("cmd Steve /fangs").contains("&7Balance: &60 &7Fangs."));
        }
    }
}
