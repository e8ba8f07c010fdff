/*
 * Drives /givefangs, /takefangs and /setfangs through an op, the console and a plain player. Each
 * step is checked against both the chat output and the target's saved file, which is read while
 * the session is still running.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3: /givefangs, /takefangs and /setfangs change a balance on disk and tell both sides; too big a take changes nothing. */
class FangEditsJobTest {

    @Test
    void adminEditsReachTheFileAndTheTarget(@TempDir Path root) throws Exception {
        try (StandInSession session = new StandInSession(root)) {
            // Only Steve is op. After the give of 40 and the take of 15, Alex has 25, so the take
            // of 100 is refused.
            String shown = session.run("join Steve op", "join Alex", "cmd console /givefangs Alex 40",
                    "cmd Steve /takefangs Alex 15", "cmd Steve /takefangs Alex 100");
            assertTrue(shown.contains("[console] &8[&cQuavaRen&8] &r&aGave &e40 Fangs &ato &fAlex&a."));
            assertTrue(shown.contains("[Alex] &8[&cQuavaRen&8] &r&e15 Fangs &cwere taken from you."));
            assertTrue(shown.contains("&fAlex &cdoes not have &e100 Fangs&c; nothing changed."));
            // 40 - 15 = 25; the refused take of 100 leaves the file untouched.
            assertTrue(Files.readString(playerFile(session, "Alex")).contains("fangs: 25"));

            // Alex is not op, so his own /setfangs to 90 is refused and the balance stays at 7.
            shown = session.run("cmd Steve /setfangs Alex 7", "cmd Alex /setfangs Alex 90");
            assertTrue(shown.contains("[Alex] &8[&cQuavaRen&8] &r&7Your Fang balance was set to &e7&7."));
            assertTrue(shown.contains("[Alex] &cI'm sorry, but you do not have permission"));
            assertTrue(Files.readString(playerFile(session, "Alex")).contains("fangs: 7"));
        }
    }

    /**
     * The file name comes from the name-based UUID of "OfflinePlayer:" plus the name, so it is the
     * same on every run for a given name.
     */
    private static Path playerFile(StandInSession session, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return session.dataFolder().resolve("playerdata/" + id + ".yml");
    }
}
