/*
 * Checks the shop. The test writes 22 cheap crates so the key category needs a second page. It
 * then buys a key there, a Fang booster and a spawner with Fangs given by the console. The final
 * balance, key and booster are checked in the file saved on close.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5: /wolfshop categories and pages; buying a crate key, a Fang booster and a spawner with Fangs. */
class ShopJobTest {

    @Test
    void buysKeyOnSecondPageBoosterAndSpawner(@TempDir Path root) throws Exception {
        Path folder = Files.createDirectories(root.resolve("plugins/QuavaRen"));
        // Crates k0 to k21 cost 10 each. The checks below show page one holds k0 to k20 and k21
        // starts page two at slot 10.
        Files.writeString(folder.resolve("crates.yml"), "schema-version: 2\ncrates:\n" + IntStream.range(0, 22)
                .mapToObj(i -> "  k" + i + ": {shop: {enabled: true, cost: 10}}\n").collect(Collectors.joining()));
        StandInSession session = new StandInSession(root);
        // Slot 19 of the main shop opens the crate key category.
        session.run("join Steve", "cmd console /givefangs Steve 2000", "cmd Steve /wolfshop", "click Steve 19");
        assertTrue(session.run("view Steve").contains("Crate Keys 1/2"));
        // Slot 53 turns to page two.
        session.run("click Steve 53");
        assertTrue(session.run("view Steve").contains("slot 10: CHEST x1 \"&f&lK21\""));
        assertTrue(session.run("click Steve 10").contains("Purchased K21 Key for 10 Fangs."));
        // Slot 23 of the main shop is the booster category; its first item costs 500.
        assertTrue(session.run("cmd Steve /wolfshop", "click Steve 23", "click Steve 10")
                .contains("Purchased Fang Booster 2x for 500 Fangs."));
        // Slot 21 is the spawner category; its first item costs 1000.
        assertTrue(session.run("cmd Steve /wolfshop", "click Steve 21", "click Steve 10")
                .contains("Purchased Skeleton Spawner for 1000 Fangs."));
        assertTrue(session.run("inv Steve").contains("slot 0: SPAWNER x1 \"&f&lSkeleton Spawner\""));
        session.close();
        Path data = Files.list(session.dataFolder().resolve("playerdata")).findFirst().orElseThrow();
        String saved = Files.readString(data);
        // 2000 - 10 - 500 - 1000 = 490.
        assertTrue(saved.contains("fangs: 490") && saved.contains("k21: 1") && saved.contains("multiplier: 2"), saved);
    }
}
