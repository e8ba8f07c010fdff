/*
 * Turns the configured interval, chance and sound names into an immutable plan without touching
 * the scheduler. Each name is trimmed and upper-cased, then sorted by whether it resolves to a
 * Sound constant, and the chance is clamped into 0..1. WolfDisguiseManager calls schedulable to
 * decide whether to start a task and calls nextSoundName on every run to roll the chance and pick
 * a name.
 */
package com.quavaren.managers;

import com.quavaren.admin.config.RuntimeValueOfNameResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.random.RandomGenerator;

import org.bukkit.Sound;

/**
 * Normalizes operator-authored periodic wolf sound configuration without scheduling Bukkit work.
 */
public record WolfPeriodicSoundPlan(
    int intervalSeconds,
    double soundChance,
    List<String> soundNames,
    List<String> invalidSoundNames) {

  public WolfPeriodicSoundPlan {
    // Stores unmodifiable copies, so callers can't change the lists afterwards.
    soundNames = List.copyOf(Objects.requireNonNull(soundNames, "soundNames"));
    invalidSoundNames = List.copyOf(Objects.requireNonNull(invalidSoundNames, "invalidSoundNames"));
  }

  public static WolfPeriodicSoundPlan parse(int intervalSeconds, double soundChance, List<String> configuredNames) {
    List<String> valid = new ArrayList<>();
    List<String> invalid = new ArrayList<>();
    for (String configuredName : configuredNames == null ? List.<String>of() : configuredNames) {
      // For example, " entity_wolf_howl " is checked as "ENTITY_WOLF_HOWL"; invalid entries keep
      // their original spelling for the warning log.
      String normalized = configuredName == null ? "" : configuredName.trim().toUpperCase(Locale.ROOT);
      if (RuntimeValueOfNameResolver.resolves(Sound.class, normalized)) {
        valid.add(normalized);
      } else {
        invalid.add(configuredName == null ? "<null>" : configuredName);
      }
    }
    // NaN or an infinite value becomes 0.0, which makes the plan unschedulable; 1.5 becomes 1.0
    // and -0.2 becomes 0.0.
    double normalizedChance = Double.isFinite(soundChance) ? Math.min(1.0, Math.max(0.0, soundChance)) : 0.0;
    return new WolfPeriodicSoundPlan(intervalSeconds, normalizedChance, valid, invalid);
  }

  /**
   * A schedulable plan has a positive period, positive chance, and at least one valid sound name. Callers should
   * not start a repeating Bukkit task when this returns {@code false}.
   */
  public boolean schedulable() {
    return intervalSeconds > 0 && soundChance > 0.0 && !soundNames.isEmpty();
  }

  public Optional<String> nextSoundName(RandomGenerator random) {
    Objects.requireNonNull(random, "random");
    // nextDouble returns a value in [0, 1), so a chance of 1.0 always passes and a chance of 0.7
    // passes only for draws below 0.7.
    if (!schedulable() || random.nextDouble() >= soundChance) {
      return Optional.empty();
    }
    return Optional.of(soundNames.get(random.nextInt(soundNames.size())));
  }
}
