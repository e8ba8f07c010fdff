/*
 * Drives a full admin session through /wolflootadmin using scripted commands and slot clicks. It
 * then reads crates.yml, custom-tools.yml, config.yml and Alex's player file to prove each edit
 * was written. The session adds four rewards, sets a config value and a tool enchantment, and
 * grants a key to Alex. All checks use saved file text or shown messages.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J16: an admin edits crate rewards, config settings, tool enchantments and key grants through /wolflootadmin. */
class AdminMenuJobTest {

    /**
     * This shared click path opens the menu and reaches the point where a new reward is chosen;
     * the test replays it before each of its four rewards.
     */
    private static final String[] ADD_REWARD = {"cmd Steve /wolflootadmin", "click Steve 10", "click Steve 10",
            "click Steve 21", "click Steve 47"};

    @Test
    void adminMenuSavesEveryEdit(@TempDir Path root) throws Exception {
        try (StandInSession s = new StandInSession(root)) {
            s.run("join Steve op", "join Alex");
            s.run(ADD_REWARD);
            // run returns the text shown to players, so the assertions read the menu's
            // confirmation messages.
            String tool = s.run("click Steve 13", "click Steve 11", "click Steve 11", "click Steve 20", "click Steve 22",
                    "click Steve 10");
            assertTrue(tool.contains("Added the canonical Wolf tool") && tool.contains("Saved Wolf tool ore selection"));
            s.run(ADD_REWARD);
            assertTrue(s.run("click Steve 14", "click Steve 11", "click Steve 11", "click Steve 10")
                    .contains("Saved custom Wolf item DIAMOND_SWORD with one Sweep ability."));
            s.run(ADD_REWARD);
            s.run("click Steve 16");
            s.run(ADD_REWARD);
            // The chat "diamond_sw" answers a prompt. The check that "<Steve>" is absent shows the
            // prompt took the line instead of letting it through as chat.
            String item = s.run("click Steve 10", "click Steve 51", "chat Steve diamond_sw", "click Steve 10",
                    "click Steve 21", "click Steve 15", "click Steve 49", "click Steve 51");
            assertTrue(item.contains("Added the vanilla reward") && !item.contains("<Steve>"));

            // These clicks and the chat value 12 set pvp-rewards fangs-per-kill, which the
            // config.yml check below expects.
            s.run("cmd Steve /wolflootadmin", "click Steve 24", "click Steve 10", "click Steve 11", "chat Steve 12");
            // These clicks add sharpness:1 to the wolf-sword enchantment list checked in
            // config.yml.
            s.run("cmd Steve /wolflootadmin", "click Steve 16", "click Steve 10", "click Steve 53", "click Steve 23");
            assertTrue(s.run("cmd Steve /wolflootadmin", "click Steve 15", "click Steve 10", "click Steve 10",
                    "click Steve 51", "click Steve 11").contains("Durably granted &f1&a key(s) to &f1&a player(s)."));

            String crates = Files.readString(s.dataFolder().resolve("crates.yml"));
            // The pickaxe ore selection must keep DEEPSLATE_COAL_ORE but not COAL_ORE, and days: 3
            // must come directly under the tool line.
            assertTrue(crates.contains("tool: wolf-pickaxe-3x3\n      days: 3") && crates.contains("- DEEPSLATE_COAL_ORE")
                    && !crates.contains("- COAL_ORE"));
            // The custom sword reward names a generated tool ID starting
            // custom-diamond-sword-sweep-, whose ability lands in custom-tools.yml. The vanilla
            // reward stores the namespaced sharpness key at level 1.
            assertTrue(crates.contains("tool: custom-diamond-sword-sweep-") && crates.contains("type: FANG_BOOSTER")
                    && crates.contains("material: DIAMOND_SWORD\n        amount: 1\n        enchantments:\n"
                    + "        - key: minecraft:sharpness\n          level: 1"));
            assertTrue(Files.readString(s.dataFolder().resolve("custom-tools.yml")).contains("ability: sweep"));
            String config = Files.readString(s.dataFolder().resolve("config.yml"));
            assertTrue(config.contains("pvp-rewards:\n  enabled: false\n  fangs-per-kill: 12")
                    && config.contains("wolf-sword:\n  - sharpness:1"));
            // pup: 1 in Alex's file shows the key grant reached saved player data.
            assertTrue(Files.readString(root.resolve(WolfToolsJobTest.playerData("Alex"))).contains("pup: 1"));
        }
    }
}
