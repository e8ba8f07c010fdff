/*
 * Carries the editable subset of a crate's settings; CrateDefinition.withMetadata applies it and
 * revalidates.
 */
package com.quavaren.crates;

import java.math.BigDecimal;

public record CrateMetadata(
        String displayName,
        String icon,
        boolean enabled,
        boolean shopEnabled,
        int shopCost,
        boolean hourlyDropEnabled,
        BigDecimal hourlyDropChancePercent,
        int hourlyDropAmount
) {}
