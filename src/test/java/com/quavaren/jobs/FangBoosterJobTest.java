/*
 * Checks that a Fang booster reward, once claimed from a crate and drunk, switches on the booster
 * and is saved. The test writes its own crates.yml before the session starts, because building a
 * StandInSession starts the server and loads the plugin. It then buys a key, claims the crate at
 * its NPC, and drinks the potion. Finally it checks the chat line, the inventory and the saved
 * player file.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J13: a Fang booster potion claimed from a crate activates the booster when drunk. */
class FangBoosterJobTest {

    /** Crate pup, bound to NPC npc-1, whose one reward is a 3x booster for 120 s. */
    static final String BOOSTER_CRATE = """
            schema-version: 2
            crates:
              pup:
                shop: {enabled: true, cost: 10}
                fancy-npc-ids: [npc-1]
                rewards:
                  - {reward-id: r-boost, type: FANG_BOOSTER, booster-version: 1, multiplier: 3, duration-seconds: 120}
            """;

    @Test
    void drinkingAClaimedBoosterActivatesIt(@TempDir Path root) throws Exception {
        // The folder has to exist before writeString, which does not create parent directories.
        Files.createDirectories(root.resolve("plugins/QuavaRen"));
        Files.writeString(root.resolve("plugins/QuavaRen/crates.yml"), BOOSTER_CRATE);
        StandInSession session = new StandInSession(root);
        // Steve gets exactly 10 Fangs, the key's cost. Clicks 19 and 10 open the key category and
        // buy its first key. The NPC click opens the crate bound to npc-1, and click 0 takes its
        // only reward.
        session.run("join Steve", "npc create npc-1 Guard", "cmd console /givefangs Steve 10",
                "cmd Steve /wolfshop", "click Steve 19", "click Steve 10", "npc click Steve npc-1", "click Steve 0");
        assertTrue(session.run("hold Steve 0", "consume Steve")
                .contains("[Steve] &aActivated a &e3x&a Fang booster for &e120 seconds&a."));
        // A potion that is still in the inventory after drinking would mean consuming did not use
        // it up.
        assertFalse(session.run("inv Steve").contains("POTION"));
        // The booster is read from disk only after close stops the server.
        session.close();
        // Only Steve joined, so the playerdata folder holds one file.
        Path data = Files.list(session.dataFolder().resolve("playerdata")).findFirst().orElseThrow();
        assertTrue(Files.readString(data).contains("multiplier: 3"));
    }
}
