/*
 * Hands out new crate and reward IDs; random() makes a crate ID from "crate-" plus the first eight
 * characters of a random UUID, and a reward ID from a full random UUID string.
 */
package com.quavaren.crates;

import java.util.UUID;

/** Supplies fresh server-owned crate and reward IDs. */
public interface IdSource {
    String newCrateId();

    String newRewardId();

    static IdSource random() {
        return new IdSource() {
            @Override
            public String newCrateId() {
                return "crate-" + UUID.randomUUID().toString().substring(0, 8);
            }

            @Override
            public String newRewardId() {
                return UUID.randomUUID().toString();
            }
        };
    }
}
