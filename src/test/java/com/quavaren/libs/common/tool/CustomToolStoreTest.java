/*
 * Saves one custom tool built from a held diamond sword, edits the saved YAML to add a power key,
 * and expects load to throw IOException.
 */
package com.quavaren.libs.common.tool;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavaren.rewards.ItemRewardDefinition;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomToolStoreTest {

    @Test
    void aFileWithAnUnknownFieldIsRefused(@TempDir Path directory) throws Exception {
        Path file = directory.resolve("custom-tools.yml");
        CustomToolStore store = new CustomToolStore(file);
        ItemRewardDefinition sword = new ItemRewardDefinition("DIAMOND_SWORD", 1, Optional.empty(),
                List.of(), List.of(), Optional.empty(), Optional.empty(), Set.of(), OptionalInt.empty());
        store.save(List.of(CustomToolDraft.fromHeldItem(sword).withCategory(ToolCategory.WEAPONS)
                .build("custom-sword", "Sword", ToolAbilityId.FROST)));
        String saved = Files.readString(file, StandardCharsets.UTF_8);
        // The edit inserts power: 9 just before the ability-level key at two-space indentation; if
        // the saved text lacked that exact line start, replace would change nothing and the test
        // would load an unedited file.
        Files.writeString(file, saved.replace("  ability-level:", "  power: 9\n  ability-level:"));

        assertThrows(IOException.class, store::load);
    }
}
