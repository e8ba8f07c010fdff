/*
 * Checks the plugin's start and stop. Building the session starts the server, so the enable
 * message and the bundled files can be checked at once. A stop run during the session must close
 * the open shop menu and save the balance.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the server loads the plugin, which writes and validates its files; stop closes menus and saves. */
class StartStopJobTest {

    @Test
    void startsWithBundledFilesAndSavesOnStop(@TempDir Path root) throws Exception {
        StandInSession session = new StandInSession(root);
        // Read straight after construction, because enabling happens inside the StandInSession
        // constructor.
        assertTrue(session.log().contains("QuavaRen has been enabled with 5 validated crate definition(s)."));
        assertTrue(Files.readString(session.dataFolder().resolve("config.yml")).contains("tool-enchantments"));
        assertTrue(Files.readString(session.dataFolder().resolve("crates.yml")).contains("schema-version: 2"));

        // The stop command runs while Steve still has the shop open.
        String shown = session.run("join Steve op", "cmd console /givefangs Steve 40", "cmd Steve /wolfshop", "stop");
        assertTrue(shown.contains("QuavaRen has been disabled."));
        assertFalse(session.run("view Steve").contains("WOLF SHOP"));
        Path data = Files.list(session.dataFolder().resolve("playerdata")).findFirst().orElseThrow();
        // Only Steve joined, so one file exists; the 40 Fangs were written by stop.
        assertTrue(Files.readString(data).contains("fangs: 40"));
    }
}
