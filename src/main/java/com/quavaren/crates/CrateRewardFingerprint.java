/*
 * Holds a reward map as converted by DeepData.immutableMap and reports whether a later reward
 * converts to an equal value, so two fingerprints are equal exactly when their converted maps are.
 */
package com.quavaren.crates;

import java.util.Map;
import java.util.Objects;

/**
 * Canonical, deeply immutable snapshot of a reward map, compared by value
 * against the current form of that reward.
 */
public final class CrateRewardFingerprint {
    private final Map<String, Object> reward;

    private CrateRewardFingerprint(Map<String, Object> reward) {
        this.reward = reward;
    }

    public static CrateRewardFingerprint capture(Map<String, ?> reward) {
        return new CrateRewardFingerprint(DeepData.immutableMap(Objects.requireNonNull(reward, "reward")));
    }

    public boolean matches(Map<String, ?> currentReward) {
        if (currentReward == null) {
            return false;
        }
        // The current reward goes through the same conversion as the captured one, so both sides
        // are compared in the same form.
        try {
            return reward.equals(DeepData.immutableMap(currentReward));
        } catch (RuntimeException malformedCurrentReward) {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CrateRewardFingerprint that && reward.equals(that.reward);
    }

    @Override
    public int hashCode() {
        return reward.hashCode();
    }
}
