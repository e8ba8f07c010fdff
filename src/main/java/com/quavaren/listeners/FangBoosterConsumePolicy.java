/*
 * Turns an event's cancelled flag and a booster item resolution into a FangBoosterConsumeRoute
 * without touching Bukkit state.
 */
package com.quavaren.listeners;

import com.quavaren.boosters.FangBoosterItemResolution;

import java.util.Objects;

/** Pure first-pass routing decision for item consume events. */
public final class FangBoosterConsumePolicy {
    private FangBoosterConsumePolicy() {}

    public static boolean shouldIgnore(boolean eventCancelled, boolean pluginTaggedItem) {
        return eventCancelled || !pluginTaggedItem;
    }

    public static FangBoosterConsumeRoute route(boolean eventCancelled,
                                                FangBoosterItemResolution resolution) {
        Objects.requireNonNull(resolution, "resolution");
        // Cancelled events and untagged items are left to vanilla handling.
        if (shouldIgnore(eventCancelled, resolution.pluginTagged())) {
            return FangBoosterConsumeRoute.IGNORE;
        }
        // A tagged item whose resolution has no definition is rejected rather than ignored, so its
        // event is still cancelled.
        return resolution.definition().isPresent()
                ? FangBoosterConsumeRoute.CANCEL_AND_CONSUME
                : FangBoosterConsumeRoute.CANCEL_AND_REJECT;
    }
}
