package com.quavaren.managers;

import com.quavaren.crates.CrateDefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Pure selection policy: each active crate with hourly drops enabled rolls
 * independently and may award any number of keys in a single distribution.
 */
public final class HourlyKeyDropPlanner {

    private static final BigDecimal ONE_HUNDRED = new BigDecimal("100");

    private final HourlyKeyDropRoll roll;

    /**
     * Takes the roll as a parameter so callers supply the randomness.
     */
    public HourlyKeyDropPlanner(HourlyKeyDropRoll roll) {
        this.roll = Objects.requireNonNull(roll, "roll");
    }

    /**
     * @param crates order is preserved for both awards and random-roll order
     * @return immutable awards for the player's successful rolls
     */
    public List<HourlyKeyDropAward> plan(List<CrateDefinition> crates) {
        Objects.requireNonNull(crates, "crates");
        var awards = new ArrayList<HourlyKeyDropAward>();
        for (CrateDefinition crate : crates) {
            Objects.requireNonNull(crate, "crate");
            if (!crate.active() || !crate.hourlyDropEnabled()) {
                continue;
            }
            BigDecimal chance = crate.hourlyDropChancePercent();
            // A chance of 0 or below never wins and never rolls. Exactly 100 always wins without
            // using a roll. Any other value, including one above 100, is decided by the roll.
            boolean won = chance.compareTo(BigDecimal.ZERO) > 0
                    && (chance.compareTo(ONE_HUNDRED) == 0 || roll.wins(chance));
            if (won) {
                awards.add(new HourlyKeyDropAward(
                        crate.id(), crate.displayName(), crate.hourlyDropAmount()));
            }
        }
        // Returns an immutable copy; the list is empty when no crate won.
        return List.copyOf(awards);
    }
}
