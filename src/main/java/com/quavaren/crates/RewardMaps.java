/*
 * Treats rewards as raw string-keyed maps whose identity is the "reward-id" entry. validate
 * requires each reward to have a string ID in the crate ID format and unique within the list, and
 * it throws CrateValidationException at the first problem. withMissingIds fills in IDs from an
 * IdSource for rewards that lack a string ID. Each generated ID is checked against the same format
 * and against the IDs already present.
 */
package com.quavaren.crates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stable reward identity rules; reward types are checked only when a reward is rendered. */
final class RewardMaps {
    private RewardMaps() {
    }

    static void validate(List<Map<String, Object>> rewards) {
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> reward : rewards) {
            if (!(reward.get("reward-id") instanceof String rewardId)) {
                throw new CrateValidationException("Every reward must have a string 'reward-id'");
            }
            validateId(rewardId);
            // Set.add returns false on a repeat, so the second reward that carries an ID fails.
            if (!seen.add(rewardId)) {
                throw new CrateValidationException("Duplicate reward ID in crate: " + rewardId);
            }
        }
    }

    static void validateId(String rewardId) {
        // Reward IDs are matched against the crate ID pattern, so a null or badly formed ID fails
        // here.
        if (rewardId == null || !CrateDefinition.ID_PATTERN.matcher(rewardId).matches()) {
            throw new CrateValidationException(
                    "Reward ID must be 1-64 lowercase letters, numbers, underscores, or hyphens: " + rewardId);
        }
    }

    /** Gives every reward without a string ID a fresh one, keeping all other fields. */
    static List<Map<String, Object>> withMissingIds(List<Map<String, Object>> rewards, IdSource ids) {
        // The existing IDs are collected first, so a generated ID that clashes with any reward,
        // including one later in the list, is rejected.
        Set<String> used = new HashSet<>();
        for (Map<String, Object> reward : rewards) {
            if (reward.get("reward-id") instanceof String rewardId) used.add(rewardId);
        }
        List<Map<String, Object>> result = new ArrayList<>(rewards.size());
        for (Map<String, Object> reward : rewards) {
            // A reward that already has a string ID is passed through as the same map object. A
            // reward without one, or with a non-string value such as a number, is copied with a
            // new ID.
            if (reward.get("reward-id") instanceof String) {
                result.add(reward);
                continue;
            }
            String rewardId = ids.newRewardId();
            validateId(rewardId);
            if (!used.add(rewardId)) throw new CrateValidationException("ID source returned a duplicate reward ID");
            // The new ID is put first, so it leads the copied map, followed by the other fields in
            // the source map's iteration order; any non-string reward-id value is dropped.
            LinkedHashMap<String, Object> identified = new LinkedHashMap<>();
            identified.put("reward-id", rewardId);
            reward.forEach((key, value) -> {
                if (!key.equals("reward-id")) identified.put(key, value);
            });
            result.add(identified);
        }
        return result;
    }
}
