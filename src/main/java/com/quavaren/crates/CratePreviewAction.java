/*
 * Three record actions, each checking its fields in a compact constructor, so an invalid claim or
 * navigation target throws IllegalArgumentException at creation.
 */
package com.quavaren.crates;

import com.quavaren.gui.holder.QuavaRenInventoryAction;

/** Closed set of actions available from the crate preview inventory. */
public sealed interface CratePreviewAction
        extends QuavaRenInventoryAction
        permits CratePreviewAction.Claim, CratePreviewAction.Navigate, CratePreviewAction.Close {

    record Claim(String crateId, String rewardId) implements CratePreviewAction {
        public Claim {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
        }
    }

    record Navigate(String crateId, int page) implements CratePreviewAction {
        public Navigate {
            requireId(crateId, "crateId");
            // Only negative pages are rejected here; any upper bound is left to whoever builds the
            // action.
            if (page < 0) throw new IllegalArgumentException("page cannot be negative");
        }
    }

    record Close() implements CratePreviewAction {}

    /**
     * Rejects null, blank, or longer than 256 characters, the same bound CratePreviewCatalog uses
     * when it skips reward IDs.
     */
    private static void requireId(String value, String name) {
        if (value == null || value.isBlank() || value.length() > 256) {
            throw new IllegalArgumentException(name + " cannot be blank or oversized");
        }
    }
}
