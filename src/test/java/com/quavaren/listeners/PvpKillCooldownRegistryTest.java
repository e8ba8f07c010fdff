/*
 * Drives PvpKillCooldownRegistry with a hand-moved clock. An award is begun for a killer and
 * victim, giving a status and a reservation, then either committed or cancelled. A committed
 * 60,000 ms cooldown is over once exactly that time has passed. A cancelled one leaves the pair
 * ready at once.
 */
package com.quavaren.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavaren.listeners.PvpKillCooldownRegistry.AdmissionStatus;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class PvpKillCooldownRegistryTest {

    private final AtomicLong now = new AtomicLong(1_000L);
    private final PvpKillCooldownRegistry registry = new PvpKillCooldownRegistry(now::get, 8);
    private final UUID killer = UUID.randomUUID();
    private final UUID victim = UUID.randomUUID();

    @Test
    void aCommittedAwardsCooldownEndsWhenItsDurationHasRun() {
        registry.commit(registry.beginAward(killer, victim, 60_000L).reservation());
        // The clock moves to exactly the end, 61,000 ms, and the pair is already READY.
        now.addAndGet(60_000L);
        assertEquals(AdmissionStatus.READY, registry.beginAward(killer, victim, 60_000L).status());
    }

    @Test
    void aCancelledAwardLeavesNoCooldown() {
        registry.cancel(registry.beginAward(killer, victim, 60_000L).reservation());
        assertEquals(AdmissionStatus.READY, registry.beginAward(killer, victim, 60_000L).status());
    }
}
