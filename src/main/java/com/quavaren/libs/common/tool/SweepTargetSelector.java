/*
 * Filters an ordered candidate sequence down to a bounded list of distinct eligible targets. It
 * excludes the attacker and the primary target, comparing them by a caller-supplied identity key.
 */
package com.quavaren.libs.common.tool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/** Selects bounded unique targets for a sweep attack. */
public final class SweepTargetSelector {
  /** Utility class. */
  private SweepTargetSelector() {}

  /** Returns up to {@code limit} eligible targets in source order. */
  public static <T, K> List<T> select(
      Iterable<? extends T> candidates,
      K attackerId,
      K primaryTargetId,
      int limit,
      Function<T, K> identity,
      Predicate<T> eligible) {
    Objects.requireNonNull(candidates, "candidates");
    Objects.requireNonNull(attackerId, "attackerId");
    Objects.requireNonNull(primaryTargetId, "primaryTargetId");
    Objects.requireNonNull(identity, "identity");
    Objects.requireNonNull(eligible, "eligible");
    // The limit must be between 1 and 32, or the call throws.
    if (limit < 1 || limit > 32) {
      throw new IllegalArgumentException("Sweep target limit must be between 1 and 32");
    }
    // Initial capacity is capped at 8, since sweeps usually select few targets.
    ArrayList<T> result = new ArrayList<>(Math.min(limit, 8));
    HashSet<K> seen = new HashSet<>();
    for (T candidate : candidates) {
      // The eligibility test runs before the identity lookup, so ineligible candidates never reach
      // the key function.
      if (candidate == null || !eligible.test(candidate)) {
        continue;
      }
      K candidateId = identity.apply(candidate);
      // A null key skips the candidate, and the seen set keeps only the first candidate with each
      // key.
      if (candidateId == null
          || candidateId.equals(attackerId)
          || candidateId.equals(primaryTargetId)
          || !seen.add(candidateId)) {
        continue;
      }
      result.add(candidate);
      if (result.size() >= limit) {
        break;
      }
    }
    // Returns an unmodifiable copy, so callers cannot change the selection.
    return List.copyOf(result);
  }
}
