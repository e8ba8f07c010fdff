package com.quavaren.crates;

import java.util.UUID;

/** Ledger transaction used by the claim coordinator. */
public interface CrateClaimWallet {
    /** Returns true only when the player was debited for the crate. */
    boolean debit(UUID playerId, String crateId);

    /** Restores a debit made for the crate; returns true on success. */
    boolean refund(UUID playerId, String crateId);
}
