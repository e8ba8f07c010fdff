/*
 * Covers wolf tools claimed from a crate: expiry, warnings, removal and refusal of crafting and
 * use. claimTools is shared with ToolAbilitiesJobTest. It writes a crate holding one WOLF_TOOL
 * reward per tool and a player file with one key per tool. It then starts a session and claims
 * every reward into Steve's inventory. The caller gets the running session and must close it.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J14: wolf tools claimed from a crate at its NPC expire, warn, are removed and refuse use and crafting. */
class WolfToolsJobTest {

    /** The player's data file, relative to the server root. */
    static Path playerData(String name) {
        // The same name-based UUID scheme the plugin uses for player files.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return Path.of("plugins/QuavaRen/playerdata", id + ".yml");
    }

    /** Crate pup at NPC npc1 holds one WOLF_TOOL reward per tool; Steve (op) has a key for each and claims them in order. */
    static StandInSession claimTools(Path root, String... tools) throws IOException {
        // Shop and hourly drop are off, so keys come only from the seeded file. The crate is bound
        // to npc1.
        StringBuilder crates = new StringBuilder("schema-version: 2\ncrates:\n  pup:\n    display-name: Pup\n"
                + "    icon: CHEST\n    enabled: true\n    archived: false\n    shop: {enabled: false, cost: 100}\n"
                + "    hourly-drop: {enabled: false, chance-percent: 0, amount: 1}\n    fancy-npc-ids: [npc1]\n    rewards:\n");
        for (String tool : tools) {
            crates.append("    - {reward-id: ").append(tool).append(", type: WOLF_TOOL, tool: ").append(tool).append("}\n");
        }
        Path steve = root.resolve(playerData("Steve"));
        Files.createDirectories(steve.getParent());
        Files.writeString(root.resolve("plugins/QuavaRen/crates.yml"), crates);
        // The uuid field is taken from the file name, and there is one key per tool so every claim
        // can spend one.
        Files.writeString(steve, "uuid: " + steve.getFileName().toString().replace(".yml", "")
                + "\nkeys: {pup: " + tools.length + "}\n");
        StandInSession session = new StandInSession(root);
        session.run("join Steve op", "join Alex", "npc create npc1 Wolfy");
        // Claim n clicks slot n. Each reward is taken in order, and a claim that fails stops the
        // set-up.
        for (int slot = 0; slot < tools.length; slot++) {
            assertTrue(session.run("npc click Steve npc1", "click Steve " + slot).contains("You claimed a reward from Pup"));
        }
        return session;
    }

    @Test
    void claimedToolsExpireAndRefuseUse(@TempDir Path root) throws Exception {
        try (StandInSession session = claimTools(root, "wolf-sword", "wolf-pickaxe-3x3")) {
            // A fresh claim carries the default two-day expiry.
            assertTrue(session.run("inv Steve").contains("slot 0: NETHERITE_SWORD x1 \"&c&lWOLF SWORD\" [&7A legendary "
                    + "wolf-forged blade |  | &c&lTEMPORARY ITEM | &7Expires in: &e2 days"));
            // Both keys were spent by the two claims.
            assertTrue(Files.readString(root.resolve(playerData("Steve"))).contains("keys: {}"));
            assertTrue(session.run("craft Steve 0").contains("craft result cleared"));

            long now = System.currentTimeMillis();
            // 3,500,000 ms is about 58 minutes, under an hour, so slot 0 is only warned. Slot 1 is
            // already past its time and is removed by the sweep during the 6000 ticks.
            String swept = session.run("settag Steve 0 quavaren:expire-time LONG " + (now + 3_500_000),
                    "settag Steve 1 quavaren:expire-time LONG " + (now - 1), "tick 6000");
            assertTrue(swept.contains("Your &c&lWOLF SWORD &eexpires in 1 hour."));
            assertTrue(swept.contains("Your &d&lWOLF PICKAXE &7(3x3) &chas expired."));
            assertFalse(session.run("inv Steve").contains("slot 1:"));

            // With the sword now expired, the hit removes it and deals no damage: Alex stays at
            // 20.
            String hit = session.run("settag Steve 0 quavaren:expire-time LONG " + (now - 1), "hit Steve Alex 2");
            assertTrue(hit.contains("Your &c&lWOLF SWORD &chas expired.") && hit.contains("Alex health 20.0"));
            assertFalse(session.run("inv Steve").contains("slot 0:"));
        }
    }
}
