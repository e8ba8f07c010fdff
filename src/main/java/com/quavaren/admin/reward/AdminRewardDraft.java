/*
 * Holds one draft's immutable target and candidate, built only through the add and replacement
 * factories. A replacement draft keeps the reward ID together with a fingerprint captured from the
 * reward's map at creation. Later, the live map can be compared against that fingerprint before
 * overwriting. withDefinition swaps only the candidate and keeps the target, so edits never
 * retarget a draft.
 */
package com.quavaren.admin.reward;

import com.quavaren.crates.CrateRewardFingerprint;
import com.quavaren.rewards.ItemRewardDefinition;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Intent carried by one reward draft: the target crate, an optional replacement reward with its
 * captured fingerprint, the return page and the candidate definition.
 *
 * <p>This has no Bukkit type. A replacement target that no longer matches its captured
 * fingerprint is reported by {@link #matchesReplacementTarget(Map)} returning false.
 */
public final class AdminRewardDraft {
    private final String crateId;
    private final Optional<String> rewardId;
    /**
     * Present exactly when rewardId is present; the constructor enforces the pairing.
     */
    private final Optional<CrateRewardFingerprint> targetFingerprint;
    private final int returnPage;
    private final ItemRewardDefinition definition;

    private AdminRewardDraft(
            String crateId,
            Optional<String> rewardId,
            Optional<CrateRewardFingerprint> targetFingerprint,
            int returnPage,
            ItemRewardDefinition definition
    ) {
        this.crateId = requireId(crateId, "crateId");
        this.rewardId = Objects.requireNonNull(rewardId, "rewardId");
        this.targetFingerprint = Objects.requireNonNull(targetFingerprint, "targetFingerprint");
        if (returnPage < 0) {
            throw new IllegalArgumentException("returnPage must not be negative");
        }
        this.returnPage = returnPage;
        this.definition = Objects.requireNonNull(definition, "definition");
        // A reward ID without a fingerprint, or the reverse, is rejected, so add drafts have
        // neither and replacement drafts have both.
        if (rewardId.isPresent() != targetFingerprint.isPresent()) {
            throw new IllegalArgumentException("Replacement reward ID and target fingerprint must be supplied together");
        }
        rewardId.ifPresent(value -> requireId(value, "rewardId"));
    }

    public static AdminRewardDraft add(
            String crateId,
            int returnPage,
            ItemRewardDefinition definition
    ) {
        return new AdminRewardDraft(
                crateId,
                Optional.empty(),
                Optional.empty(),
                returnPage,
                definition
        );
    }

    public static AdminRewardDraft replacement(
            String crateId,
            String rewardId,
            Map<String, ?> currentReward,
            int returnPage,
            ItemRewardDefinition definition
    ) {
        Objects.requireNonNull(currentReward, "currentReward");
        String exactRewardId = requireId(rewardId, "rewardId");
        // The map must hold a String under "reward-id" equal to the requested ID. For example,
        // requesting "gold" against a map whose reward-id is "iron", or whose value is not a
        // String, throws.
        if (!(currentReward.get("reward-id") instanceof String currentRewardId)
                || !exactRewardId.equals(currentRewardId)) {
            throw new IllegalArgumentException("Current reward map does not have the requested exact reward-id");
        }
        return new AdminRewardDraft(
                crateId,
                Optional.of(exactRewardId),
                Optional.of(CrateRewardFingerprint.capture(currentReward)),
                returnPage,
                definition
        );
    }

    public String crateId() {
        return crateId;
    }

    public Optional<String> rewardId() {
        return rewardId;
    }

    public Optional<CrateRewardFingerprint> targetFingerprint() {
        return targetFingerprint;
    }

    public ItemRewardDefinition definition() {
        return definition;
    }

    public int returnPage() {
        return returnPage;
    }

    /**
     * Reruns the full constructor, so the replacement definition is null-checked while target
     * fields are carried over unchanged.
     */
    public AdminRewardDraft withDefinition(ItemRewardDefinition replacement) {
        return new AdminRewardDraft(
                crateId,
                rewardId,
                targetFingerprint,
                returnPage,
                replacement
        );
    }

    public boolean matchesReplacementTarget(Map<String, ?> currentReward) {
        // An add draft, having no fingerprint, or a null map gives false rather than throwing.
        return targetFingerprint.isPresent()
                && currentReward != null
                && targetFingerprint.get().matches(currentReward);
    }

    /**
     * Null throws NullPointerException and a blank value, such as "  ", throws
     * IllegalArgumentException; otherwise the value is returned unchanged.
     */
    private static String requireId(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isBlank()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return value;
    }
}
