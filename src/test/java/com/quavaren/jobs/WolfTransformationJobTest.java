/*
 * Checks the wolf transformation bought in the shop. All three players buy one with 300 Fangs. The
 * test then checks the invisibility, the extra hit damage and the fall immunity. It ends one
 * transformation each way: Alex by quitting, Bob by dying and Steve by the timer. Afterwards fall
 * damage hurts normally.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6: a wolf transformation bought in the shop, its boosts and sounds, and its end on timer, quit and death. */
class WolfTransformationJobTest {

    @Test
    void transformationBoostsThenEndsOnTimerQuitAndDeath(@TempDir Path root) {
        StandInSession session = new StandInSession(root);
        session.run("join Steve", "join Alex", "join Bob");
        // Each player gets exactly 300 Fangs and buys from slot 25.
        for (String name : new String[] {"Steve", "Alex", "Bob"}) {
            String bought = session.run("cmd console /givefangs " + name + " 300", "cmd " + name + " /wolfshop",
                    "click " + name + " 25", "click " + name + " 10");
            assertTrue(bought.contains("[" + name + "] &8[&cQuavaRen&8] &r&7You transformed into a wolf for &c300"));
        }
        assertTrue(session.run("status Steve").contains("effect INVISIBILITY 0"));
        // A 4-damage hit takes Alex from 20 to 14, so a transformed attacker deals more.
        assertTrue(session.run("hit Steve Alex 4").contains("Alex health 14.0"));
        // A transformed player takes no fall damage.
        assertTrue(session.run("fall Steve 5").contains("Steve health 20.0"));

        // Quitting ends Alex's transformation, and the 100-damage hit kills Bob and ends his.
        session.run("quit Alex", "join Alex", "hit Steve Bob 100");
        String falls = session.run("fall Alex 3", "fall Bob 3");
        // Both take the full 3 fall damage, so neither is still transformed.
        assertTrue(falls.contains("Alex health 17.0") && falls.contains("Bob health 17.0"), falls);
        // 6000 ticks is 300 seconds, the length of Steve's transformation.
        String ticks = session.run("tick 6000");
        assertTrue(ticks.contains("[Steve sound] ENTITY_WOLF_") && ticks.contains("Your wolf transformation has ended."));
        assertFalse(session.run("status Steve").contains("effect"));
        // With the transformation over, a fall of 5 costs 5 health.
        assertTrue(session.run("fall Steve 5").contains("Steve health 15.0"));
        session.close();
    }
}
