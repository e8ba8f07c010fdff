package com.quavaren.libs.common.tool;

/** Raw tool identity values as stored. */
public record StoredToolIdentity(
    String toolId,
    String abilityId,
    Integer abilityVersion,
    Integer abilityLevel,
    String legacyToolType) {}
