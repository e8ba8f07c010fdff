package com.quavaren.libs.common.tool;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;

/** Reward selection encoding that keeps an explicitly empty mineable-ore list valid. */
public final class RewardOreSelection {
  /** Reward field holding the selected ore types. */
  public static final String FIELD = "ore-types";

  /** Utility class. */
  private RewardOreSelection() {}

  /** Returns a validated player or default selection preserving explicit emptiness. */
  public static List<String> selected(Map<?, ?> reward, List<String> defaults) {
    // Null map or defaults throws even when the field is present, so callers must always pass
    // both.
    Objects.requireNonNull(reward, "reward");
    Objects.requireNonNull(defaults, "defaults");
    // Only a missing key falls back to defaults; a present key is the player's choice, even when
    // empty.
    if (!reward.containsKey(FIELD)) {
      return List.copyOf(defaults);
    }
    Object encoded = reward.get(FIELD);
    // A present value that is not a list counts as an explicit empty selection, never as defaults.
    if (!(encoded instanceof List<?> values)) {
      return List.of();
    }
    ArrayList<String> result = new ArrayList<>(values.size());
    for (Object value : values) {
      // Non-string and blank entries are dropped, so a list of only blanks yields an empty
      // selection.
      if (value instanceof String text && !text.isBlank()) {
        result.add(text);
      }
    }
    return List.copyOf(result);
  }

  /** Encodes a selection. An empty selection is an explicit empty value, not absence. */
  public static String encode(List<String> selected) {
    // An empty list encodes to an empty string, which decodeAllowed reads as a selection with no
    // ores.
    return String.join(",", Objects.requireNonNull(selected, "selected"));
  }

  /**
   * Decodes a stored allowlist. Null means legacy/default mode, while an empty string is a real
   * selection containing no ores.
   */
  public static Set<Material> decodeAllowed(String encoded, Set<Material> allowed) {
    Objects.requireNonNull(allowed, "allowed");
    if (encoded == null) {
      return Set.copyOf(allowed);
    }
    LinkedHashSet<Material> result = new LinkedHashSet<>();
    // The -1 limit keeps trailing empty entries so they reach the blank check:
    // "coal_ore,,IRON_ORE," gives COAL_ORE and IRON_ORE.
    for (String entry : encoded.split(",", -1)) {
      if (entry.isBlank()) {
        continue;
      }
      try {
        // Locale.ROOT keeps upper-casing independent of the server's default locale.
        Material material = Material.valueOf(entry.trim().toUpperCase(Locale.ROOT));
        // Known materials outside the allowed set are dropped, so stored values can only narrow
        // it.
        if (allowed.contains(material)) {
          result.add(material);
        }
      } catch (IllegalArgumentException ignored) {
        // Unknown material names are skipped.
      }
    }
    return Set.copyOf(result);
  }

  /** Returns whether an empty value of the given reward field is kept rather than treated as absent. */
  public static boolean retainWhenEmpty(String rewardField) {
    return FIELD.equals(rewardField);
  }
}
