/*
 * Checks that a player file whose YAML cannot be parsed makes both load and save throw
 * PlayerDataFormatException, and that neither call changes the file's bytes.
 */
package com.quavaren.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilePlayerDataStoreTest {

    @Test
    void corruptFileIsRefusedAndLeftAsItWas(@TempDir Path directory) throws Exception {
        UUID id = UUID.randomUUID();
        Path file = directory.resolve(id + ".yml");
        // The unclosed flow sequence after fangs makes this YAML unparseable.
        byte[] corrupt = ("uuid: " + id + "\nfangs: [12\n").getBytes(StandardCharsets.UTF_8);
        Files.write(file, corrupt);
        FilePlayerDataStore store = new FilePlayerDataStore(directory);

        assertThrows(PlayerDataFormatException.class, () -> store.load(id));
        // Save refuses too, so a fresh record cannot overwrite the unreadable file.
        assertThrows(PlayerDataFormatException.class, () -> store.save(new PlayerData(id)));

        assertArrayEquals(corrupt, Files.readAllBytes(file));
    }
}
