/*
 * Drives AbilityCooldowns with a hand-moved clock starting at 10,000 ms. It shows that a cooldown
 * is kept per player and per ability, holds until its full length has run, lets repeated uses
 * through at zero length, and is dropped by clear.
 */
package com.quavaren.libs.common.tool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class AbilityCooldownsTest {

    @Test
    void anAbilityPassesAgainOnlyOnceItsCooldownHasRun() {
        AtomicLong now = new AtomicLong(10_000L);
        AbilityCooldowns cooldowns = new AbilityCooldowns(now::get);
        UUID player = UUID.randomUUID();

        assertTrue(cooldowns.tryAcquire(player, ToolAbilityId.FROST, 3_000L));
        // At 12,999 ms, one short of the 13,000 ms end, FROST is still held for this player.
        now.addAndGet(2_999L);
        assertFalse(cooldowns.tryAcquire(player, ToolAbilityId.FROST, 3_000L));
        assertTrue(cooldowns.tryAcquire(player, ToolAbilityId.GALE_STRIKE, 3_000L));
        assertTrue(cooldowns.tryAcquire(UUID.randomUUID(), ToolAbilityId.FROST, 3_000L));
        // At exactly 13,000 ms the cooldown has run, so the end time itself already passes.
        now.addAndGet(1L);
        assertTrue(cooldowns.tryAcquire(player, ToolAbilityId.FROST, 3_000L));
        assertTrue(cooldowns.tryAcquire(player, ToolAbilityId.SWEEP, 0L));
        assertTrue(cooldowns.tryAcquire(player, ToolAbilityId.SWEEP, 0L));
        // FROST was taken again at 13,000 and would be held, but clear drops it.
        cooldowns.clear(player);
        assertTrue(cooldowns.tryAcquire(player, ToolAbilityId.FROST, 3_000L));
    }
}
