/*
 * Counts crates that can drop hourly and renders that count as a one-line summary for the stats
 * command.
 */
package com.quavaren.commands;

import com.quavaren.crates.CrateDefinition;
import com.quavaren.crates.CrateRegistrySnapshot;

import java.util.Objects;

public record QuavaRenStatsStatus(int eligibleCrateCount) {

    public QuavaRenStatsStatus {
        if (eligibleCrateCount < 0) {
            throw new IllegalArgumentException("Eligible crate count cannot be negative");
        }
    }

    public static QuavaRenStatsStatus from(CrateRegistrySnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        int eligible = 0;
        for (CrateDefinition crate : snapshot.crates()) {
            // A crate is eligible when it is active, has hourly drops enabled and has a chance
            // strictly above zero, so a crate at 0% is not counted.
            if (crate.active()
                    && crate.hourlyDropEnabled()
                    && crate.hourlyDropChancePercent().signum() > 0) {
                eligible++;
            }
        }
        return new QuavaRenStatsStatus(eligible);
    }

    public String distributionSummary() {
        // The wording follows the count: 1 gives Scheduled (1 eligible crate), while 0 or 2 give
        // crates.
        return "Scheduled ("
                + eligibleCrateCount + " eligible crate"
                + (eligibleCrateCount == 1 ? "" : "s")
                + ")";
    }
}
