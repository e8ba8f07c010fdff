package com.quavaren.crates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyNpcCaptureServiceTest {

    @Test
    void npcNamedAfterACrateIsBoundOnceByStableId(@TempDir Path directory) throws Exception {
        Path crates = directory.resolve("crates.yml");
        Files.writeString(crates, """
                schema-version: 2
                crates:
                  pup: {}
                  pack:
                    fancy-npc-ids: [npc-3]
                """);
        CrateRegistry registry = new CrateRegistry(new FileCrateConfigStore(
                crates, directory.resolve("config.yml"), new CrateConfigCodec()));
        registry.reload();
        List<Npc> npcs = List.of(new Npc("npc-1", "Pup"), new Npc("npc-2", "guide"), new Npc("npc-3", "pup"));

        Map<String, String> links = LegacyNpcCaptureService.legacyLinks(npcs, registry.snapshot());
        registry.bindNpcsAndSave(links);

        assertEquals(Map.of("npc-1", "pup"), links);
        assertEquals("pack", registry.findByNpcId("npc-3").orElseThrow().id());
        assertEquals(Map.of(), LegacyNpcCaptureService.legacyLinks(npcs, registry.snapshot()));
    }

    public record Npc(String id, String name) {
        public Npc getData() {
            return this;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
