/*
 * Port used by the consume coordinator: activate records a booster for a player, and compensate
 * reverses an activation through the receipt it returned.
 */
package com.quavaren.boosters;

import com.quavaren.data.FangBoosterActivationReceipt;
import com.quavaren.data.FangBoosterActivationResult;
import com.quavaren.data.PlayerDataMutationResult;

import java.util.UUID;

public interface FangBoosterActivationGateway {
    FangBoosterActivationResult activate(UUID playerId, FangBoosterDefinition definition);

    PlayerDataMutationResult compensate(FangBoosterActivationReceipt receipt);
}
