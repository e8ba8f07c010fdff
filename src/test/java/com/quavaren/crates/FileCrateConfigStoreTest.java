/*
 * Runs FileCrateConfigStore.load against real files in a temporary directory. A legacy crates file
 * must be backed up byte for byte, rewritten to start with "schema-version: 2", and given the shop
 * cost from config.yml. It must then read back identically on a second load. A malformed file must
 * raise CrateConfigException and leave the directory exactly as it was.
 */
package com.quavaren.crates;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCrateConfigStoreTest {

    @Test
    void legacyFileIsBackedUpRewrittenAsSchemaTwoAndReadsBackTheSame(@TempDir Path directory) throws Exception {
        // Crate names sit at the root with no schema-version key, which is the legacy layout that
        // load must migrate.
        String legacy = """
                pup:
                  rewards:
                    - type: DIAMOND
                      amount: 3
                      name: '&bShiny'
                wild_crate:
                  rewards: []
                """;
        Path crates = directory.resolve("crates.yml");
        Path config = directory.resolve("config.yml");
        Files.writeString(crates, legacy);
        // In the legacy layout the shop cost lives in config.yml; the test expects it carried into
        // the pup definition as 150.
        Files.writeString(config, "shop:\n  keys:\n    pup:\n      cost: 150\n");
        FileCrateConfigStore store = new FileCrateConfigStore(crates, config, new CrateConfigCodec());

        CrateRegistrySnapshot migrated = store.load();

        Path backup = store.lastMigrationBackup().orElseThrow();
        assertEquals(legacy, Files.readString(backup));
        assertTrue(Files.readString(crates).startsWith("schema-version: 2"));
        CrateDefinition pup = migrated.require("pup");
        assertEquals(150, pup.shopCost());
        // Migration must give each legacy reward a String reward-id, which the legacy entries
        // lack.
        assertTrue(pup.rewards().getFirst().get("reward-id") instanceof String);
        // The snapshot also holds pack, alpha, lunar and fenrir, which the legacy file never
        // named, between pup and wild_crate; the list fixes that order.
        assertEquals(List.of("pup", "pack", "alpha", "lunar", "fenrir", "wild_crate"),
                migrated.crates().stream().map(CrateDefinition::id).toList());

        // A second store over the rewritten file must load an equal snapshot and report no backup,
        // so a migrated file is not migrated again.
        FileCrateConfigStore reopened = new FileCrateConfigStore(crates, config, new CrateConfigCodec());
        assertEquals(migrated, reopened.load());
        assertTrue(reopened.lastMigrationBackup().isEmpty());
    }

    @Test
    void badFileIsRefusedAndLeftUntouched(@TempDir Path directory) throws Exception {
        Path crates = directory.resolve("crates.yml");
        // A reward entry that is a bare number instead of a map is enough to fail decoding.
        byte[] bad = "pup:\n  rewards:\n    - 5\n".getBytes(StandardCharsets.UTF_8);
        Files.write(crates, bad);
        FileCrateConfigStore store = new FileCrateConfigStore(
                crates, directory.resolve("config.yml"), new CrateConfigCodec());

        assertThrows(CrateConfigException.class, store::load);

        assertArrayEquals(bad, Files.readAllBytes(crates));
        // Listing the directory proves the failed load wrote no backup, temporary or replacement
        // file beside crates.yml, and never created config.yml.
        try (var files = Files.list(directory)) {
            assertEquals(List.of(crates), files.toList());
        }
        assertTrue(store.lastMigrationBackup().isEmpty());
    }
}
