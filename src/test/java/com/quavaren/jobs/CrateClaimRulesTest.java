/*
 * In one session, checks three refusals. A keyless claim gives nothing. A booster potion with a
 * bad multiplier tag is not consumed. A claim with a full inventory refunds its key. The crate
 * file comes from FangBoosterJobTest.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Crate claims and booster potions: no key, no room (key refunded), and a tagged but invalid booster. */
class CrateClaimRulesTest {

    @Test
    void refusedClaimsKeepTheKeyAndInvalidBoosterIsKept(@TempDir Path root) throws Exception {
        Files.createDirectories(root.resolve("plugins/QuavaRen"));
        Files.writeString(root.resolve("plugins/QuavaRen/crates.yml"), FangBoosterJobTest.BOOSTER_CRATE);
        // The session is closed by hand at the end instead of by try-with-resources.
        StandInSession session = new StandInSession(root);
        session.run("join Steve", "npc create npc-1 Guard");
        // With no key the claim gives nothing, so no POTION may appear in the inventory.
        String keyless = session.run("npc click Steve npc-1", "click Steve 0", "inv Steve");
        assertTrue(keyless.contains("You need a key for this crate") && !keyless.contains("POTION"));

        // Two shop purchases and one claim leave one key, and put the reward potion in slot 0 for
        // the next step to re-tag.
        session.run("cmd console /givefangs Steve 20", "cmd Steve /wolfshop", "click Steve 19", "click Steve 10",
                "cmd Steve /wolfshop", "click Steve 19", "click Steve 10", "npc click Steve npc-1", "click Steve 0");
        // Overwriting the multiplier tag with 1 makes the booster invalid, so consuming it must
        // leave the potion in place.
        session.run("settag Steve 0 quavaren:fang-booster-multiplier INT 1", "hold Steve 0");
        assertTrue(session.run("consume Steve").contains("This QuavaRen booster is invalid or outdated and was not consumed."));
        assertTrue(session.run("inv Steve").contains("slot 0: POTION"));

        // 35 stacks of stone plus the potion in slot 0 fill all 36 main inventory slots, leaving
        // no room for a reward.
        session.run(IntStream.range(0, 35).mapToObj(slot -> "give Steve STONE 64").toArray(String[]::new));
        assertTrue(session.run("npc click Steve npc-1", "click Steve 0").contains("Your key was refunded."));
        // The refunded key joins the unspent one, so the count must read 1.
        assertTrue(session.run("cmd console /keys Steve").contains("Pup: &e1"));
        session.close();
    }
}
