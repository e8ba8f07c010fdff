/*
 * Overall grant status plus per-target outcomes, with both counts derived from the map.
 */
package com.quavaren.admin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public record AdminKeyGrantResult(
        AdminKeyGrantStatus status,
        Map<UUID, AdminKeyGrantTargetResult> targets) {
    public AdminKeyGrantResult {
        Objects.requireNonNull(status, "status");
        // The order-keeping copy is wrapped read-only, detaching the record from the caller's map.
        targets = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNull(targets, "targets")));
    }

    public long grantedCount() {
        return targets.values().stream()
                .filter(result -> result.status() == AdminKeyGrantTargetStatus.GRANTED)
                .count();
    }

    public long failedCount() {
        // OFFLINE and CREDIT_FAILED entries both count as failures.
        return targets.size() - grantedCount();
    }
}
