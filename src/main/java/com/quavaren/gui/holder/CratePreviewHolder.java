/*
 * Holds one player's preview of a crate at a given page, adding a one-shot claim flag to the base
 * slot-to-action map. The constructor checks that every Claim or Navigate action names the
 * holder's crate, and tryStartClaim lets exactly one caller per holder go ahead with a claim.
 */
package com.quavaren.gui.holder;

import com.quavaren.crates.CratePreviewAction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Isolated player-preview holder with a compare-and-claim lifecycle.
 */
public final class CratePreviewHolder extends TypedActionInventoryHolder<CratePreviewAction> {

    private final String crateId;
    private final int page;
    /**
     * Starts false and is flipped once by tryStartClaim and never reset, so a later claim needs a
     * new holder.
     */
    private final AtomicBoolean claimStarted = new AtomicBoolean();

    public CratePreviewHolder(
        final UUID ownerId,
        final String crateId,
        final int page,
        final Map<Integer, CratePreviewAction> actions
    ) {
        super(ownerId, CratePreviewAction.class, actions);
        if (crateId == null || crateId.isBlank() || crateId.length() > 256) {
            throw new IllegalArgumentException("crateId cannot be blank or oversized");
        }
        if (page < 0) {
            throw new IllegalArgumentException("page cannot be negative");
        }
        // Runs after super() has copied the map, so it checks the copy. Actions other than Claim
        // or Navigate fall back to crateId and always pass.
        this.actions().values().forEach(action -> {
            final String actionCrateId = action instanceof CratePreviewAction.Claim claim
                ? claim.crateId()
                : action instanceof CratePreviewAction.Navigate navigate ? navigate.crateId() : crateId;
            if (!crateId.equals(actionCrateId)) {
                throw new IllegalArgumentException("Preview actions must match the holder crate ID");
            }
        });
        this.crateId = crateId;
        this.page = page;
    }

    public String crateId() {
        return this.crateId;
    }

    public int page() {
        return this.page;
    }

    /**
     * Atomically marks the claim of this preview instance as started.
     *
     * @return true only for the first successful claim attempt
     */
    public boolean tryStartClaim() {
        return this.claimStarted.compareAndSet(false, true);
    }
}
