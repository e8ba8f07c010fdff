/*
 * Builds and edits reward maps for the admin reward editor. No method here writes to its input.
 * Wolf tool rewards hold type, tool, days, name and sometimes ore-types, and their day count is
 * kept between 1 and MAX_TOOL_DAYS. Booster edits decode the map through FangBoosterRewardCodec,
 * step one field within the FangBoosterDefinition limits and encode it again. The copying edits
 * drop "reward-id", so the caller must assign the ID. Every direction argument must be exactly -1
 * or 1.
 */
package com.quavaren.admin;

import com.quavaren.boosters.FangBoosterDefinition;
import com.quavaren.boosters.FangBoosterRewardCodec;
import com.quavaren.crates.CrateDefinition;
import com.quavaren.libs.common.tool.RewardOreSelection;
import com.quavaren.libs.common.tool.ToolAbilityId;
import com.quavaren.libs.common.tool.ToolDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Pure reward-editor transformations.
 */
public final class AdminRewardMutationPlanner {
    /**
     * Days given to a new tool reward, and used in place of any stored days value that is missing
     * or out of range.
     */
    private static final int DEFAULT_TOOL_DAYS = 2;

    /**
     * Upper bound on days: adjustDays stops here, and boundedDays treats any larger value as
     * invalid.
     */
    private static final int MAX_TOOL_DAYS = 3650;

    private AdminRewardMutationPlanner() {}

    /**
     * Days carry over only when the current reward is already a Wolf tool, so a stored 7 stays 7,
     * while an absent or non-tool reward gives 2. The result never keeps "reward-id" or any field
     * other than those written here.
     */
    public static Map<String, Object> toolReward(
            final Optional<Map<String, Object>> current,
            final ToolDefinition definition) {
        Objects.requireNonNull(current, "current"); Objects.requireNonNull(definition, "definition");
        final var result = new LinkedHashMap<String, Object>();
        result.put("type", "WOLF_TOOL"); result.put("tool", definition.id());
        result.put("days", current.filter(AdminRewardMutationPlanner::isWolfTool)
                .map(reward -> boundedDays(reward.get("days"))).orElse(DEFAULT_TOOL_DAYS));
        result.put("name", definition.displayName());
        // Ore types are kept only when the new definition's ability is AREA_MINE and the old
        // reward had them. They are copied into a fresh list with non-string entries dropped, so
        // switching to another tool discards the selection.
        if (definition.ability().orElse(null) == ToolAbilityId.AREA_MINE) current.filter(
                AdminRewardMutationPlanner::isWolfTool)
                .ifPresent(reward -> { if (reward.containsKey("ore-types")) result.put("ore-types",
                new ArrayList<>(stringList(reward.get("ore-types")))); });
        return result;
    }

    /**
     * The stored days value is normalized first, so a missing or invalid value such as 0 or 2.5
     * counts as 2 and a decrement gives 1. At 3650, an increment stays at 3650.
     */
    public static Map<String, Object> adjustDays(final Map<String, Object> current, final int direction) {
        requireWolfTool(current); requireDirection(direction);
        final var result = copyWithoutId(current); final var days = boundedDays(current.get("days"));
        final var updated = direction > 0 ? Math.min(MAX_TOOL_DAYS, days + 1) : Math.max(1, days - 1);
        result.put("days", updated); return result;
    }

    /**
     * Default booster with multiplier 2 and 300 seconds.
     */
    public static Map<String, Object> fangBoosterReward() {
        return FangBoosterRewardCodec.encode(new FangBoosterDefinition(2, 300L));
    }

    /**
     * Steps the multiplier by one within MIN_MULTIPLIER..MAX_MULTIPLIER and leaves the duration
     * unchanged.
     */
    public static Map<String, Object> adjustBoosterMultiplier(final Map<String, Object> current, final int direction) {
        requireDirection(direction); final var definition = FangBoosterRewardCodec.decode(current);
        final var updated = direction > 0 ? Math.min(FangBoosterDefinition.MAX_MULTIPLIER, definition.multiplier() + 1)
                : Math.max(FangBoosterDefinition.MIN_MULTIPLIER, definition.multiplier() - 1);
        return FangBoosterRewardCodec.encode(new FangBoosterDefinition(updated, definition.durationSeconds()));
    }

    /**
     * Steps in whole minutes, so 300 seconds becomes 360 or 240, clamped to the definition's
     * duration limits, with the multiplier unchanged.
     */
    public static Map<String, Object> adjustBoosterDuration(final Map<String, Object> current, final int direction) {
        requireDirection(direction); final var definition = FangBoosterRewardCodec.decode(current);
        final var updated = direction > 0 ? Math.min(FangBoosterDefinition.MAX_DURATION_SECONDS, definition.durationSeconds() + 60L)
                : Math.max(FangBoosterDefinition.MIN_DURATION_SECONDS, definition.durationSeconds() - 60L);
        return FangBoosterRewardCodec.encode(new FangBoosterDefinition(definition.multiplier(), updated));
    }

    /**
     * Flips one ore in or out of the selection, then writes the selection in allowedOres order,
     * whatever order the clicks came in. For example, with allowed [A, B, C] and selected [C],
     * toggling A yields [A, C].
     */
    public static Map<String, Object> toggleOre(final Map<String, Object> current, final String oreKey,
                                                final List<String> allowedOres) {
        requireWolfTool(current); Objects.requireNonNull(allowedOres, "allowedOres");
        if (!allowedOres.contains(oreKey)) throw new IllegalArgumentException("Ore key is not in the closed ore catalog");
        final var selected = new LinkedHashSet<>(RewardOreSelection.selected(current, allowedOres));
        // remove returns false when the key was absent, which is the signal to add it instead.
        if (!selected.remove(oreKey)) selected.add(oreKey);
        final var canonicalOrder = allowedOres.stream().filter(selected::contains).toList();
        final var result = copyWithoutId(current); result.put("ore-types", canonicalOrder); return result;
    }

    /**
     * Copy without "reward-id", so the duplicate can be stored under a fresh ID.
     */
    public static Map<String, Object> duplicateFields(final Map<String, Object> current) {
        return copyWithoutId(current);
    }

    /**
     * Returns the crate's reward IDs with rewardId swapped one step toward the front (-1) or back
     * (1). At either end, the order comes back unchanged. For example, [a, b, c] with b and -1
     * gives [b, a, c], while a and -1 gives [a, b, c].
     */
    public static List<String> reorderedIds(final CrateDefinition crate, final String rewardId,
                                            final int direction) {
        Objects.requireNonNull(crate, "crate"); requireDirection(direction);
        final var ids = new ArrayList<String>();
        for (final var reward : crate.rewards()) ids.add((String) reward.get("reward-id"));
        final var index = ids.indexOf(rewardId);
        if (index < 0) throw new IllegalArgumentException("Unknown exact reward ID");
        final var target = index + direction;
        if (target >= 0 && target < ids.size()) Collections.swap(ids, index, target);
        return List.copyOf(ids);
    }

    private static boolean isWolfTool(final Map<String, Object> reward) {
        return "WOLF_TOOL".equals(reward.get("type"));
    }

    private static void requireWolfTool(final Map<String, Object> reward) {
        Objects.requireNonNull(reward, "reward");
        if (!isWolfTool(reward)) throw new IllegalArgumentException("Reward is not a canonical Wolf tool");
    }

    /**
     * Accepts only whole numbers from 1 to 3650. For example, 3.0 passes, but 3.5 fails because
     * its double and int values differ. A long beyond int range also fails, because its truncated
     * int no longer equals its double.
     */
    private static int boundedDays(final Object raw) {
        if (raw instanceof Number number && number.doubleValue() == number.intValue()
                && number.intValue() >= 1 && number.intValue() <= MAX_TOOL_DAYS) return number.intValue();
        return DEFAULT_TOOL_DAYS;
    }

    /**
     * A non-list becomes an empty list, and any element that is not a String is skipped.
     */
    private static List<String> stringList(final Object raw) {
        if (!(raw instanceof List<?> list)) return List.of();
        final var result = new ArrayList<String>();
        for (final var value : list) if (value instanceof String text) result.add(text);
        return result;
    }

    /**
     * Keeps the source's key order, because the result is a LinkedHashMap filled in iteration
     * order.
     */
    private static LinkedHashMap<String, Object> copyWithoutId(final Map<String, Object> source) {
        Objects.requireNonNull(source, "source");
        final var result = new LinkedHashMap<String, Object>();
        source.forEach((key, value) -> { if (!"reward-id".equals(key)) result.put(key, value); });
        return result;
    }

    private static void requireDirection(final int direction) {
        if (direction != -1 && direction != 1)
            throw new IllegalArgumentException("Direction must be -1 or 1");
    }
}
