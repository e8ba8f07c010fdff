/*
 * Holds the ability tuning values that handlers read, and builds them only through fromRaw.
 * fromRaw passes each raw value through the matching ToolAbilitySettingCatalog entry's normalize
 * before storing it. Cooldowns arrive in seconds and are kept in milliseconds, and counts are kept
 * as ints. defaults() feeds each catalog default through fromRaw, so defaults and loaded values
 * take the same path.
 */
package com.quavaren.tools;

import com.quavaren.libs.common.tool.RawToolAbilitySettings;
import com.quavaren.libs.common.tool.ToolAbilitySettingCatalog;

import java.util.Objects;

/**
 * Validated, immutable settings consumed by ability handlers. Raw values are normalized
 * before they can influence gameplay.
 */
public final class ToolAbilitySettings {
    /**
     * The private constructor copies these without checks, so fromRaw is the only place where
     * values are validated.
     */
    private final double lightningBonusDamage;
    /**
     * Held in milliseconds, converted from the seconds value in the raw settings.
     */
    private final long lightningCooldownMillis;
    private final double sweepRadius;
    private final double sweepDamage;
    private final long sweepCooldownMillis;
    private final int sweepMaxTargets;
    private final int areaMineMaxBlocks;
    private final int treeFellerMaxBlocks;

    private ToolAbilitySettings(double lightningBonusDamage, long lightningCooldownMillis,
                        double sweepRadius, double sweepDamage, long sweepCooldownMillis,
                        int sweepMaxTargets, int areaMineMaxBlocks, int treeFellerMaxBlocks) {
        this.lightningBonusDamage = lightningBonusDamage;
        this.lightningCooldownMillis = lightningCooldownMillis;
        this.sweepRadius = sweepRadius;
        this.sweepDamage = sweepDamage;
        this.sweepCooldownMillis = sweepCooldownMillis;
        this.sweepMaxTargets = sweepMaxTargets;
        this.areaMineMaxBlocks = areaMineMaxBlocks;
        this.treeFellerMaxBlocks = treeFellerMaxBlocks;
    }

    public static ToolAbilitySettings defaults() {
        // The three counts are cast to int to match the raw settings' int count parameters.
        return fromRaw(new RawToolAbilitySettings(
                ToolAbilitySettingCatalog.LIGHTNING_DAMAGE.defaultValue(),
                ToolAbilitySettingCatalog.LIGHTNING_COOLDOWN.defaultValue(),
                ToolAbilitySettingCatalog.SWEEP_RADIUS.defaultValue(),
                ToolAbilitySettingCatalog.SWEEP_DAMAGE.defaultValue(),
                ToolAbilitySettingCatalog.SWEEP_COOLDOWN.defaultValue(),
                (int) ToolAbilitySettingCatalog.SWEEP_MAX_TARGETS.defaultValue(),
                (int) ToolAbilitySettingCatalog.AREA_MAX_BLOCKS.defaultValue(),
                (int) ToolAbilitySettingCatalog.TREE_MAX_BLOCKS.defaultValue()));
    }

    public static ToolAbilitySettings fromRaw(RawToolAbilitySettings raw) {
        // A null raw settings object fails here rather than at the first accessor call.
        Objects.requireNonNull(raw, "raw");
        double lightningDamage = ToolAbilitySettingCatalog.LIGHTNING_DAMAGE
                .normalize(raw.lightningBonusDamage());
        double lightningCooldown = ToolAbilitySettingCatalog.LIGHTNING_COOLDOWN
                .normalize(raw.lightningCooldownSeconds());
        double sweepRadius = ToolAbilitySettingCatalog.SWEEP_RADIUS
                .normalize(raw.sweepRadius());
        double sweepDamage = ToolAbilitySettingCatalog.SWEEP_DAMAGE
                .normalize(raw.sweepDamage());
        double sweepCooldown = ToolAbilitySettingCatalog.SWEEP_COOLDOWN
                .normalize(raw.sweepCooldownSeconds());
        // Seconds become milliseconds by rounding to the nearest whole millisecond, so 2.5 s
        // becomes 2500 ms and 0.0004 s becomes 0.
        return new ToolAbilitySettings(
                lightningDamage, Math.round(lightningCooldown * 1000.0),
                sweepRadius, sweepDamage, Math.round(sweepCooldown * 1000.0),
                    (int) ToolAbilitySettingCatalog.SWEEP_MAX_TARGETS
                        .normalize(raw.sweepMaxTargets()),
                    (int) ToolAbilitySettingCatalog.AREA_MAX_BLOCKS
                        .normalize(raw.areaMineMaxBlocks()),
                    (int) ToolAbilitySettingCatalog.TREE_MAX_BLOCKS
                        .normalize(raw.treeFellerMaxBlocks()));
    }

    /**
     * Each getter returns the stored normalized value, and the cooldown getters return
     * milliseconds.
     */
    public double lightningBonusDamage() { return lightningBonusDamage; }
    public long lightningCooldownMillis() { return lightningCooldownMillis; }
    public double sweepRadius() { return sweepRadius; }
    public double sweepDamage() { return sweepDamage; }
    public long sweepCooldownMillis() { return sweepCooldownMillis; }
    public int sweepMaxTargets() { return sweepMaxTargets; }
    public int areaMineMaxBlocks() { return areaMineMaxBlocks; }
    public int treeFellerMaxBlocks() { return treeFellerMaxBlocks; }
}
