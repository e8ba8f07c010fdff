package com.quavaren.admin.reward;

import com.quavaren.admin.AdminSessionBook;

import java.util.Objects;
import java.util.UUID;

/**
 * Couples reward drafts to the admin inventory session of their owner.
 *
 * <p>Closing that session or the owner exiting cancels the owner's draft.
 */
public final class AdminRewardDraftSessionLifecycle {
    private final AdminSessionBook sessions;
    private final AdminRewardDraftBook drafts;

    public AdminRewardDraftSessionLifecycle(
            AdminSessionBook sessions,
            AdminRewardDraftBook drafts
    ) {
        this.sessions = Objects.requireNonNull(sessions, "sessions");
        this.drafts = Objects.requireNonNull(drafts, "drafts");
    }

    public boolean closeInventorySession(UUID ownerId, UUID closedMenuToken) {
        // A stale menu token leaves both the session and the draft in place.
        if (!sessions.cancel(ownerId, closedMenuToken)) {
            return false;
        }
        drafts.cancelOwner(ownerId);
        return true;
    }

    public void onPlayerExit(UUID ownerId) {
        Objects.requireNonNull(ownerId, "ownerId");
        sessions.cancel(ownerId);
        // Runs whatever the session cancel returned. A draft being committed is left alone.
        drafts.cancelOwner(ownerId);
    }

    public void clear() {
        sessions.clear();
        drafts.clear();
    }
}
