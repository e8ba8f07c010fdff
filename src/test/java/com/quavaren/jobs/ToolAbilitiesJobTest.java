/*
 * Checks each claimed wolf tool's ability against the blocks and players set up here. The tools
 * are claimed into slots 0 to 10 in the order listed, so each "hold Steve n" picks one tool. The
 * pickaxe clears a 3x3 plane, the axe fells connected logs and the vein pickaxe takes joined ores.
 * The sword, scythe and bows act on Alex and Bob. The armour, moved into Bukkit's armour slots,
 * gives effects on ticks.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15: claimed wolf tools mine planes, trees and veins, strike, sweep, slow, push and mark, and worn armour gives effects. */
class ToolAbilitiesJobTest {

    @Test
    void abilitiesActOnBreaksHitsShotsAndTicks(@TempDir Path root) throws Exception {
        try (StandInSession s = WolfToolsJobTest.claimTools(root, "wolf-pickaxe-3x3", "wolf-axe", "wolf-vein-pickaxe",
                "wolf-lightning-sword", "wolf-scythe", "wolf-frost-bow", "wolf-wind-bow", "wolf-hunter-bow",
                "wolf-miners-helmet", "wolf-prowler-leggings", "wolf-guardian-chestplate")) {
            s.run("join Bob", "setblock 0 67 5 STONE", "setblock 3 64 3 OAK_LOG", "setblock 3 65 3 OAK_LOG",
                    "setblock 4 66 3 OAK_LOG", "setblock 6 64 6 IRON_ORE", "setblock 7 65 7 IRON_ORE", "setblock 6 63 6 STONE");
            // A 3x3 stone wall at z 5, x -1 to 1, y 64 to 66. The block at 0 67 5 sits just above
            // it, outside the plane.
            for (int x = -1; x <= 1; x++) {
                for (int y = 64; y <= 66; y++) {
                    s.run("setblock " + x + " " + y + " 5 STONE");
                }
            }
            // Breaking the centre 0 65 5 clears corners -1 64 5 and 1 66 5 but not the block above
            // the plane.
            assertEquals("AIR AIR STONE", blocks(s, "hold Steve 0", "break Steve 0 65 5", "-1 64 5", "1 66 5", "0 67 5"));
            // The diagonal log at 4 66 3 falls with 3 64 3, so felling follows diagonal links.
            assertEquals("AIR", blocks(s, "hold Steve 1", "break Steve 3 64 3", "4 66 3"));
            // The diagonal ore at 7 65 7 goes with 6 64 6, and the stone below stays.
            assertEquals("AIR STONE", blocks(s, "hold Steve 2", "break Steve 6 64 6", "7 65 7", "6 63 6"));

            // Alex drops from 20 to 14 on a 2-damage hit, so the strike adds damage beyond the
            // blow.
            String lightning = s.run("hold Steve 3", "hit Steve Alex 2");
            assertTrue(lightning.contains("[world lightning]") && lightning.contains("Alex health 14.0"));
            // The scythe hit on Alex also takes Bob to 16, which is the sweep.
            assertTrue(s.run("hold Steve 4", "hit Steve Alex 1", "status Bob").contains("Bob: health 16.0"));
            assertTrue(s.run("hold Steve 5", "shoot Steve Alex", "status Alex").contains("effect SLOWNESS"));
            assertTrue(s.run("hold Steve 6", "shoot Steve Bob").contains("[world particle] CLOUD"));
            assertTrue(s.run("hold Steve 7", "shoot Steve Bob", "status Bob").contains("effect GLOWING"));

            // In Bukkit's player inventory 39 is the helmet, 38 the chestplate and 37 the leggings
            // slot.
            String worn = s.run("move Steve 8 39", "move Steve 9 37", "move Steve 10 38", "tick 10", "status Steve");
            assertTrue(worn.contains("effect NIGHT_VISION") && worn.contains("effect SPEED") && !worn.contains("ABSORPTION"));
            // Absorption appears only after fall damage, not just from wearing the chestplate.
            assertTrue(s.run("fall Steve 14", "tick 10", "status Steve").contains("effect ABSORPTION"));
        }
    }

    /** Holds, breaks, then reads each block "X Y Z"; returns their types joined by spaces. */
    private static String blocks(StandInSession s, String hold, String breakLine, String... positions) {
        // A break must report "broken" before the positions are read.
        assertTrue(s.run(hold, breakLine).contains("\nbroken"));
        StringBuilder types = new StringBuilder();
        for (String position : positions) {
            // Lines beginning with ">" are skipped, and the first other line is taken as the block
            // type. If there is none, an empty string is appended.
            types.append(types.isEmpty() ? "" : " ").append(s.run("block " + position).lines()
                    .filter(line -> !line.startsWith(">")).findFirst().orElse(""));
        }
        return types.toString();
    }
}
