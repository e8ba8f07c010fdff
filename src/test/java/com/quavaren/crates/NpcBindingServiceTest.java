/*
 * Tests the refusals of NpcBindingService. A click with no session, a click after the session
 * expired, and a click whose permission check fails must each report its own status. Each must
 * also leave the NPC unbound in the registry. A hand-driven clock controls expiry against a
 * 60-second session lifetime.
 */
package com.quavaren.crates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NpcBindingServiceTest {
    private static final UUID ADMIN = UUID.randomUUID();
    private static final String NPC = "3f0c1a52-9d1e-4b7a-8f51-0d6a1c2b9e77";

    @TempDir
    Path directory;
    /**
     * The service reads this through clock::get as milliseconds; tests move time forward with
     * addAndGet.
     */
    private final AtomicLong clock = new AtomicLong(1_000L);
    private Path crates;
    private CrateRegistry registry;
    private NpcBindingService service;

    @BeforeEach
    void setUp() throws Exception {
        crates = directory.resolve("crates.yml");
        // A minimal schema-version 2 file with one crate, pup, so begin(ADMIN, "pup") names a
        // crate that exists.
        Files.writeString(crates, "schema-version: 2\ncrates:\n  pup:\n    display-name: Pup\n");
        registry = new CrateRegistry(new FileCrateConfigStore(
                crates, directory.resolve("config.yml"), new CrateConfigCodec()));
        registry.reload();
        // The session lifetime of Duration.ofSeconds(60) matches the 60_000 ms the expiry test
        // advances.
        service = new NpcBindingService(registry, clock::get, () -> true, Duration.ofSeconds(60));
    }

    @Test
    void clickWithoutSessionChangesNothing() {
        assertEquals(NpcBindingStatus.NO_SESSION, service.consume(ADMIN, NPC, () -> true).status());
        assertTrue(registry.findByNpcId(NPC).isEmpty());
    }

    @Test
    void expiredSessionDoesNotBind() {
        service.begin(ADMIN, "pup");
        // Moving from 1 000 to exactly 61 000 ms already yields EXPIRED, so a session ends when
        // its age reaches the full lifetime.
        clock.addAndGet(60_000L);

        assertEquals(NpcBindingStatus.EXPIRED, service.consume(ADMIN, NPC, () -> true).status());
        assertTrue(registry.findByNpcId(NPC).isEmpty());
    }

    @Test
    void lostPermissionDoesNotBind() {
        service.begin(ADMIN, "pup");

        // The session is still live, so only the false permission check can explain
        // PERMISSION_DENIED.
        assertEquals(NpcBindingStatus.PERMISSION_DENIED, service.consume(ADMIN, NPC, () -> false).status());
        assertTrue(registry.findByNpcId(NPC).isEmpty());
    }
}
