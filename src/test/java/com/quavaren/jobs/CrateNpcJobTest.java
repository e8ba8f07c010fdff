/*
 * Writes a schema-2 crate bound to npc-1 with four reward kinds and buys four keys. It then claims
 * each preview slot through the NPC. Finally it checks that the inventory holds all four items and
 * the player file has no keys left.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: clicking an NPC bound to a crate opens its preview; each reward clicked is claimed for one key. */
class CrateNpcJobTest {

    @Test
    void npcOpensPreviewAndEachRewardKindIsClaimedForAKey(@TempDir Path root) throws Exception {
        Files.createDirectories(root.resolve("plugins/QuavaRen"));
        Files.writeString(root.resolve("plugins/QuavaRen/crates.yml"), """
                schema-version: 2
                crates:
                  pup:
                    display-name: Pup
                    shop: {enabled: true, cost: 10}
                    fancy-npc-ids: [npc-1]
                    rewards:
                      - {reward-id: r-iron, type: ITEM, item-version: 1, item: {material: IRON_INGOT, amount: 16}}
                      - {reward-id: r-boost, type: FANG_BOOSTER, booster-version: 1, multiplier: 2, duration-seconds: 300}
                      - {reward-id: r-spawner, type: SPAWNER, spawner-version: 2, entity-type: ZOMBIE, spawn-rule: FULL_LIGHT}
                      - {reward-id: r-sword, type: WOLF_TOOL, tool: wolf-sword, days: 2}
                """);
        StandInSession session = new StandInSession(root);
        // 40 fangs at a cost of 10 buy exactly four keys, one per reward.
        session.run("join Steve", "npc create npc-1 Guard", "cmd console /givefangs Steve 40");
        for (int key = 0; key < 4; key++) {
            // Each pass buys one pup key through shop slots 19 and then 10.
            session.run("cmd Steve /wolfshop", "click Steve 19", "click Steve 10");
        }
        assertTrue(session.run("npc click Steve npc-1").contains("Pup &7preview! &aClick a reward to claim it."));
        String preview = session.run("view Steve");
        // Preview slots follow reward order, so slot 3 shows the WOLF_TOOL reward as a
        // NETHERITE_SWORD.
        assertTrue(preview.contains("Pup &8(PREVIEW 1/1)") && preview.contains("slot 3: NETHERITE_SWORD"));
        for (int slot = 0; slot < 4; slot++) {
            // The preview is reopened before each click, and each claim spends one key.
            assertTrue(session.run("npc click Steve npc-1", "click Steve " + slot).contains("You claimed a reward from Pup"));
        }
        String inventory = session.run("inv Steve");
        // Claimed items land in inventory slots 0 to 3 in the order they were claimed.
        assertTrue(inventory.contains("slot 0: IRON_INGOT x16") && inventory.contains("slot 1: POTION x1 \"&e&lFang Booster")
                && inventory.contains("slot 2: SPAWNER x1 \"&f&lZombie Spawner\"") && inventory.contains("slot 3: NETHERITE_SWORD"));
        // The session is closed before the player file is read, so the check sees the file as the
        // session left it.
        session.close();
        // Only Steve joined, so the first file found under playerdata is his.
        Path data = Files.list(session.dataFolder().resolve("playerdata")).findFirst().orElseThrow();
        // Four keys bought and four spent must leave an empty key map.
        assertTrue(Files.readString(data).contains("keys: {}"));
    }
}
