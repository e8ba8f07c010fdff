/*
 * Checks the PlaceholderAPI values a player sees. A player file is written before the server
 * starts, and the placeholders must reflect those saved balances once Steve joins.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J17: PlaceholderAPI asks the quavaren expansion for a player's Fangs, keys and the next key drop. */
class PlaceholdersJobTest {

    @Test
    void placeholdersShowThePlayersSavedBalances(@TempDir Path root) throws Exception {
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        Path data = Files.createDirectories(root.resolve("plugins/QuavaRen/playerdata")).resolve(id + ".yml");
        // Keys pup 2 and alpha 1 make a total of 3. Pack has no entry, so it must show 0.
        Files.writeString(data, "uuid: " + id + "\nfangs: 40\nkeys:\n  pup: 2\n  alpha: 1\n");
        try (StandInSession session = new StandInSession(root)) {
            session.run("join Steve");
            assertTrue(session.run("papi Steve %quavaren_fangs% %quavaren_keys_total% %quavaren_keys_pup% "
                    + "%quavaren_keys_alpha% %quavaren_keys_pack%").endsWith("\n40 3 2 1 0\n"));
            // Right after start the next hourly drop is just under an hour away. The regex allows
            // any seconds digit from 59m 50s to 59m 59s.
            assertTrue(session.run("papi Steve in %quavaren_keydrop_countdown%").matches("(?s).*\nin 59m 5\\ds\n"));
        }
    }
}
