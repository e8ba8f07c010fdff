package com.quavaren.libs.common.tool;

/** Ability settings as read from config, before normalisation. */
public record RawToolAbilitySettings(
        double lightningBonusDamage,
        double lightningCooldownSeconds,
        double sweepRadius,
        double sweepDamage,
        double sweepCooldownSeconds,
        int sweepMaxTargets,
        int areaMineMaxBlocks,
        int treeFellerMaxBlocks
) {
}
