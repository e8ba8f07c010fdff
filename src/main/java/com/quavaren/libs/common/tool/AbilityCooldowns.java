package com.quavaren.libs.common.tool;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.LongSupplier;

/** Per-player ability cooldowns, used on the main thread. */
public final class AbilityCooldowns {
  private final LongSupplier clock;
  private final Map<UUID, Map<ToolAbilityId, Long>> lastUse = new HashMap<>();

  public AbilityCooldowns(LongSupplier clock) {
    this.clock = Objects.requireNonNull(clock, "clock");
  }

  /** Stamps the use and returns true once the cooldown since the last stamped use has passed. */
  public boolean tryAcquire(UUID player, ToolAbilityId ability, long cooldownMillis) {
    long now = clock.getAsLong();
    Map<ToolAbilityId, Long> uses =
        lastUse.computeIfAbsent(player, ignored -> new EnumMap<>(ToolAbilityId.class));
    Long last = uses.get(ability);
    if (last != null && now - last < cooldownMillis) {
      return false;
    }
    uses.put(ability, now);
    return true;
  }

  public void clear(UUID player) {
    lastUse.remove(player);
  }
}
