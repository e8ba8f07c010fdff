/*
 * Names a selected reward by crate id and reward id, both of which must be non-null.
 */
package com.quavaren.admin.catalog;

import java.util.Objects;

public record RewardCatalogAction(String crateId, String rewardId) {

    public RewardCatalogAction {
        Objects.requireNonNull(crateId, "crateId");
        Objects.requireNonNull(rewardId, "rewardId");
    }
}
