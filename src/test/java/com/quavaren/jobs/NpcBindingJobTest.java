/*
 * Covers the two ways an NPC gets bound to a crate. An op can arm binding from the admin menu and
 * then click an NPC. At start-up, NPCs not yet bound whose name matches a crate are captured once.
 * A flag in config.yml stops the capture from running again.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: binding an NPC to a crate from the admin menu; capturing once, at start, unbound NPCs named as a crate. */
class NpcBindingJobTest {

    @Test
    void adminMenuBindsTheNextClickedNpc(@TempDir Path root) throws Exception {
        StandInSession session = new StandInSession(root);
        // The four clicks walk the admin menu to the screen whose slot 51 arms binding. The slots
        // depend on the menu layout.
        session.run("join Admin op", "join Steve", "npc create npc-7 pack", "cmd Admin /wolflootadmin",
                "click Admin 10", "click Admin 10", "click Admin 14", "click Admin 16");
        assertTrue(session.run("click Admin 51").contains("Binding armed for 60 seconds."));
        // The admin's next NPC click after arming binds it instead of opening a crate.
        assertTrue(session.run("npc click Admin npc-7").contains("Bound FancyNPC ID &fnpc-7 &ato crate &fpup&a."));
        // A plain player's click on the bound NPC now opens Pup's preview.
        assertTrue(session.run("npc click Steve npc-7").contains("Pup &7preview!"));
        assertTrue(Files.readString(session.dataFolder().resolve("crates.yml")).contains("- npc-7"));
        // After 100 ticks the start-up capture has run. npc-7 is already bound, so it counts none.
        assertTrue(session.run("tick 100").contains("Captured 0 legacy FancyNPC crate link(s)"));
        session.close();
    }

    @Test
    void npcNamedLikeACrateIsCapturedOnceAtStart(@TempDir Path root) throws Exception {
        StandInSession session = new StandInSession(root);
        // n9's name Alpha matches a crate and n8's name guide does not, so exactly one link is
        // captured.
        assertTrue(session.run("npc create n9 Alpha", "npc create n8 guide", "tick 100")
                .contains("Captured 1 legacy FancyNPC crate link(s)"));
        assertTrue(Files.readString(session.dataFolder().resolve("config.yml"))
                .contains("fancynpcs-stable-crate-id-capture: true"));
        session.close();
        // A restart on the same root reads the flag that the first run wrote.
        StandInSession restarted = new StandInSession(root);
        // n7 is named like a crate but no capture runs, so it stays unbound.
        assertFalse(restarted.run("npc create n7 pack", "tick 200").contains("Captured"));
        restarted.close();
        String crates = Files.readString(restarted.dataFolder().resolve("crates.yml"));
        assertTrue(crates.contains("- n9") && !crates.contains("n7"));
    }
}
