/*
 * Each admin config setting carries exactly one of these categories.
 */
package com.quavaren.admin.config;

public enum AdminConfigCategory {
    SHOP_SPAWNERS,
    SHOP_BOOSTERS,
    SHOP_TRANSFORMATION,
    AFK_REWARDS,
    PVP_REWARDS,
    TOOL_ABILITIES
}
