/*
 * Produces a full CrateMetadata replacement for each admin edit by copying every field of a
 * CrateDefinition through one private helper and changing exactly one of them. Shop cost and
 * hourly chance arrive as raw text and are checked against strict canonical patterns before
 * parsing. Directional edits accept only -1 or 1. reorderedIds returns the crate ID order with one
 * crate moved by one position rather than a metadata snapshot.
 */
package com.quavaren.admin;

import com.quavaren.crates.CrateDefinition;
import com.quavaren.crates.CrateMetadata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Builds complete replacement metadata snapshots for admin crate edits. */
public final class AdminCrateMutationPlanner {
    private AdminCrateMutationPlanner() {}

    /**
     * Each toggle flips one boolean and copies the rest; copy always takes the display name from
     * the crate, so no edit here changes it.
     */
    public static CrateMetadata toggleEnabled(CrateDefinition crate) {
        return copy(
                crate,
                !crate.enabled(),
                crate.icon(),
                crate.shopEnabled(),
                crate.shopCost(),
                crate.hourlyDropEnabled(),
                crate.hourlyDropChancePercent(),
                crate.hourlyDropAmount());
    }

    public static CrateMetadata toggleShop(CrateDefinition crate) {
        return copy(
                crate,
                crate.enabled(),
                crate.icon(),
                !crate.shopEnabled(),
                crate.shopCost(),
                crate.hourlyDropEnabled(),
                crate.hourlyDropChancePercent(),
                crate.hourlyDropAmount());
    }

    public static CrateMetadata toggleHourly(CrateDefinition crate) {
        return copy(
                crate,
                crate.enabled(),
                crate.icon(),
                crate.shopEnabled(),
                crate.shopCost(),
                !crate.hourlyDropEnabled(),
                crate.hourlyDropChancePercent(),
                crate.hourlyDropAmount());
    }

    /**
     * No check is made on the icon here; it is passed straight into the new metadata.
     */
    public static CrateMetadata withIcon(CrateDefinition crate, String icon) {
        return copy(
                crate,
                crate.enabled(),
                icon,
                crate.shopEnabled(),
                crate.shopCost(),
                crate.hourlyDropEnabled(),
                crate.hourlyDropChancePercent(),
                crate.hourlyDropAmount());
    }

    public static CrateMetadata withShopCost(CrateDefinition crate, String raw) {
        // The pattern admits only digits with no leading zero, so "007", "+5", "-1" and "" are
        // rejected; the 10-character cap keeps the value within long range for parsing.
        if (raw == null || raw.length() > 10 || !raw.matches("(?:0|[1-9][0-9]*)")) {
            throw new IllegalArgumentException("Shop cost must be a canonical non-negative whole number");
        }
        long parsed = Long.parseLong(raw);
        // Ten digits can exceed int: 3000000000 passes the pattern but fails here, so the cast
        // below cannot wrap.
        if (parsed > Integer.MAX_VALUE) throw new IllegalArgumentException("Shop cost is too large");
        return copy(
                crate,
                crate.enabled(),
                crate.icon(),
                crate.shopEnabled(),
                (int) parsed,
                crate.hourlyDropEnabled(),
                crate.hourlyDropChancePercent(),
                crate.hourlyDropAmount());
    }

    public static CrateMetadata withHourlyChance(CrateDefinition crate, String raw) {
        // Accepts forms such as 0, 12 and 12.50; rejects .5, 5., 012 and exponent forms that
        // BigDecimal would otherwise parse.
        if (raw == null || raw.length() > 64 || !raw.matches("(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?")) {
            throw new IllegalArgumentException("Chance must be a canonical decimal percent");
        }
        BigDecimal chance = new BigDecimal(raw);
        // compareTo ignores scale, so 100.0 passes and 100.01 fails; the scale as typed is kept,
        // so 12.50 is stored with two decimal places.
        if (chance.compareTo(BigDecimal.ZERO) < 0 || chance.compareTo(new BigDecimal("100")) > 0) {
            throw new IllegalArgumentException("Chance must be from 0 through 100 percent");
        }
        return copy(
                crate,
                crate.enabled(),
                crate.icon(),
                crate.shopEnabled(),
                crate.shopCost(),
                crate.hourlyDropEnabled(),
                chance,
                crate.hourlyDropAmount());
    }

    public static CrateMetadata adjustHourlyAmount(CrateDefinition crate, int direction) {
        requireDirection(direction);
        int current = crate.hourlyDropAmount();
        // Increment stops at Integer.MAX_VALUE instead of overflowing; decrement floors at 1, so 1
        // stays 1 and 5 becomes 4.
        int updated = direction > 0
                ? current == Integer.MAX_VALUE ? current : current + 1
                : Math.max(1, current - 1);
        return copy(
                crate,
                crate.enabled(),
                crate.icon(),
                crate.shopEnabled(),
                crate.shopCost(),
                crate.hourlyDropEnabled(),
                crate.hourlyDropChancePercent(),
                updated);
    }

    public static List<String> reorderedIds(List<CrateDefinition> crates, String crateId, int direction) {
        Objects.requireNonNull(crates, "crates");
        requireDirection(direction);
        // A mutable copy in the given order, so the swap leaves the caller's list untouched.
        var ids = new ArrayList<>(crates.stream().map(CrateDefinition::id).toList());
        // Matching is exact via equals; with duplicate IDs the first occurrence is the one moved.
        int index = ids.indexOf(crateId);
        if (index < 0) throw new IllegalArgumentException("Unknown exact crate ID");
        int target = index + direction;
        // Moving past either end is a no-op: index 0 with direction -1 gives target -1, so the
        // order is returned unchanged.
        if (target >= 0 && target < ids.size()) Collections.swap(ids, index, target);
        return List.copyOf(ids);
    }

    private static CrateMetadata copy(
            CrateDefinition crate,
            boolean enabled,
            String icon,
            boolean shopEnabled,
            int shopCost,
            boolean hourlyEnabled,
            BigDecimal chance,
            int amount) {
        Objects.requireNonNull(crate, "crate");
        return new CrateMetadata(
                crate.displayName(),
                icon,
                enabled,
                shopEnabled,
                shopCost,
                hourlyEnabled,
                chance,
                amount);
    }

    /**
     * Shared by adjustHourlyAmount and reorderedIds; values such as 0 or 2 are rejected, not
     * clamped.
     */
    private static void requireDirection(int direction) {
        if (direction != -1 && direction != 1) throw new IllegalArgumentException("Direction must be -1 or 1");
    }
}
