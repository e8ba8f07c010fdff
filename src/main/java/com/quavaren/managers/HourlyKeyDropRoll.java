/*
 * Decides one random roll for a drop chance given in percent.
 */
package com.quavaren.managers;

import java.math.BigDecimal;

@FunctionalInterface
public interface HourlyKeyDropRoll {
    boolean wins(BigDecimal chancePercent);
}
