/*
 * Looks up a reward by crate and reward ID; empty means no match.
 */
package com.quavaren.crates;

import java.util.Optional;

@FunctionalInterface
public interface CrateRewardResolver<R> {
    Optional<R> resolve(String crateId, String rewardId) throws Exception;
}
