/*
 * Declares every tunable ability setting as a constant, holding its config path, display text,
 * icon, default, bounds and adjustment step. It gathers them into an ordered list for iteration
 * and a path index for lookup. Static fields initialize in textual order, so the constants must
 * precede DEFINITIONS and DEFINITIONS must precede BY_CONFIG_PATH. If any definition fails
 * validation, class initialization fails with ExceptionInInitializerError and the class becomes
 * unusable.
 */
package com.quavaren.libs.common.tool;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;

public final class ToolAbilitySettingCatalog {

    /**
     * Decimal setting: default 4, range 0 to 40, step 0.5. A coarse adjustment moves 5, so going
     * up from 38 lands clamped at 40.
     */
    public static final ToolAbilitySettingDefinition LIGHTNING_DAMAGE = decimal(
            "tool-abilities.lightning.bonus-damage",
            "&eLightning Bonus Damage",
            "Extra HP damage on the primary target",
            Material.LIGHTNING_ROD,
            4,
            0,
            40,
            0.5
    );

    /**
     * Stored in seconds; ToolAbilitySettings multiplies by 1000, turning the default 5 into 5000
     * milliseconds.
     */
    public static final ToolAbilitySettingDefinition LIGHTNING_COOLDOWN = decimal(
            "tool-abilities.lightning.cooldown-seconds",
            "&eLightning Cooldown",
            "Per-player cooldown in seconds",
            Material.CLOCK,
            5,
            0,
            60,
            0.5
    );

    /**
     * Whole setting in ticks. Normalizing 62.4 gives 62, and a coarse step moves 100.
     */
    public static final ToolAbilitySettingDefinition FROST_DURATION = whole(
            "tool-abilities.frost.duration-ticks",
            "&bFrost Duration",
            "Slowness duration in ticks",
            Material.PACKED_ICE,
            60,
            1,
            600,
            10
    );

    public static final ToolAbilitySettingDefinition FROST_COOLDOWN = decimal(
            "tool-abilities.frost.cooldown-seconds",
            "&bFrost Cooldown",
            "Per-player cooldown in seconds",
            Material.CLOCK,
            3,
            0,
            60,
            0.5
    );

    /**
     * The minimum is 0.1, so normalizing never yields zero strength.
     */
    public static final ToolAbilitySettingDefinition GALE_STRENGTH = decimal(
            "tool-abilities.gale.strength",
            "&fGale Strength",
            "Horizontal push strength",
            Material.WIND_CHARGE,
            1.0,
            0.1,
            3.0,
            0.1
    );

    public static final ToolAbilitySettingDefinition GALE_COOLDOWN = decimal(
            "tool-abilities.gale.cooldown-seconds",
            "&fGale Cooldown",
            "Per-player cooldown in seconds",
            Material.CLOCK,
            3,
            0,
            60,
            0.5
    );

    public static final ToolAbilitySettingDefinition MARK_DURATION = whole(
            "tool-abilities.hunters-mark.duration-ticks",
            "&6Hunter Mark Duration",
            "Glowing duration in ticks",
            Material.SPECTRAL_ARROW,
            100,
            1,
            1200,
            20
    );

    public static final ToolAbilitySettingDefinition MARK_COOLDOWN = decimal(
            "tool-abilities.hunters-mark.cooldown-seconds",
            "&6Hunter Mark Cooldown",
            "Per-player cooldown in seconds",
            Material.CLOCK,
            3,
            0,
            60,
            0.5
    );

    public static final ToolAbilitySettingDefinition SWEEP_RADIUS = decimal(
            "tool-abilities.sweep.radius",
            "&5Sweep Radius",
            "Radius around the primary target",
            Material.SPYGLASS,
            3,
            0.5,
            8,
            0.5
    );

    public static final ToolAbilitySettingDefinition SWEEP_DAMAGE = decimal(
            "tool-abilities.sweep.damage",
            "&5Sweep Damage",
            "HP damage sent through cancellable events",
            Material.NETHERITE_SWORD,
            4,
            0,
            40,
            0.5
    );

    public static final ToolAbilitySettingDefinition SWEEP_COOLDOWN = decimal(
            "tool-abilities.sweep.cooldown-seconds",
            "&5Sweep Cooldown",
            "Per-player cooldown in seconds",
            Material.CLOCK,
            1,
            0,
            60,
            0.5
    );

    /**
     * A whole setting with step 1, so a coarse step moves 10. Going up from 30 clamps to 32.
     */
    public static final ToolAbilitySettingDefinition SWEEP_MAX_TARGETS = whole(
            "tool-abilities.sweep.max-targets",
            "&5Sweep Max Targets",
            "Maximum secondary living targets",
            Material.TARGET,
            8,
            1,
            32,
            1
    );

    /**
     * A value of 100 read from config normalizes down to the maximum of 64.
     */
    public static final ToolAbilitySettingDefinition AREA_MAX_BLOCKS = whole(
            "tool-abilities.area-mine.max-blocks",
            "&dArea Mine Max Blocks",
            "Maximum blocks including the primary block",
            Material.NETHERITE_PICKAXE,
            36,
            1,
            64,
            1
    );

    public static final ToolAbilitySettingDefinition TREE_MAX_BLOCKS = whole(
            "tool-abilities.tree-feller.max-blocks",
            "&cTree Feller Max Blocks",
            "Maximum connected logs including the primary log",
            Material.NETHERITE_AXE,
            200,
            1,
            512,
            10
    );

    public static final ToolAbilitySettingDefinition VEIN_MAX_BLOCKS = whole(
            "tool-abilities.vein-miner.max-blocks",
            "&6Vein Miner Max Blocks",
            "Maximum connected matching ore blocks",
            Material.RAW_IRON,
            32,
            1,
            128,
            1
    );

    /**
     * A fractional ratio with step 0.05. Binary sums such as 0.35 plus 0.05 can land slightly off
     * 0.4, and the two-decimal rounding in adjust brings them back to 0.4.
     */
    public static final ToolAbilitySettingDefinition GUARDIAN_HEALTH_RATIO = decimal(
            "tool-abilities.guardian-heart.health-ratio",
            "&9Guardian Health Ratio",
            "Health ratio that activates protection",
            Material.HEART_OF_THE_SEA,
            0.35,
            0.05,
            0.95,
            0.05
    );

    public static final ToolAbilitySettingDefinition GUARDIAN_DURATION = whole(
            "tool-abilities.guardian-heart.duration-ticks",
            "&9Guardian Duration",
            "Absorption duration in ticks",
            Material.GOLDEN_APPLE,
            100,
            20,
            1200,
            20
    );

    /**
     * Unlike the other cooldowns, its minimum is 1 and its step is 5, so a coarse step moves 50
     * seconds.
     */
    public static final ToolAbilitySettingDefinition GUARDIAN_COOLDOWN = decimal(
            "tool-abilities.guardian-heart.cooldown-seconds",
            "&9Guardian Cooldown",
            "Per-player cooldown in seconds",
            Material.CLOCK,
            30,
            1,
            600,
            5
    );

    /**
     * Must be declared after every constant it lists. Otherwise List.of would receive nulls during
     * initialization and throw. It is also the iteration order for definitions().
     */
    private static final List<ToolAbilitySettingDefinition> DEFINITIONS = List.of(
            LIGHTNING_DAMAGE,
            LIGHTNING_COOLDOWN,
            FROST_DURATION,
            FROST_COOLDOWN,
            GALE_STRENGTH,
            GALE_COOLDOWN,
            MARK_DURATION,
            MARK_COOLDOWN,
            SWEEP_RADIUS,
            SWEEP_DAMAGE,
            SWEEP_COOLDOWN,
            SWEEP_MAX_TARGETS,
            AREA_MAX_BLOCKS,
            TREE_MAX_BLOCKS,
            VEIN_MAX_BLOCKS,
            GUARDIAN_HEALTH_RATIO,
            GUARDIAN_DURATION,
            GUARDIAN_COOLDOWN
    );

    /**
     * Must follow DEFINITIONS because createIndex reads it during static initialization.
     */
    private static final Map<String, ToolAbilitySettingDefinition> BY_CONFIG_PATH = createIndex();

    private ToolAbilitySettingCatalog() {
    }

    /**
     * Returns the shared immutable list itself, so callers cannot add or remove settings.
     */
    public static List<ToolAbilitySettingDefinition> definitions() {
        return DEFINITIONS;
    }

    /**
     * An unknown path gives an empty Optional.
     */
    public static Optional<ToolAbilitySettingDefinition> findByConfigPath(String configPath) {
        return Optional.ofNullable(BY_CONFIG_PATH.get(configPath));
    }

    /**
     * putIfAbsent returns the earlier entry when a path repeats, which fails class loading instead
     * of letting one setting silently shadow another. Map.copyOf then drops the insertion order,
     * which lookups do not need.
     */
    private static Map<String, ToolAbilitySettingDefinition> createIndex() {
        LinkedHashMap<String, ToolAbilitySettingDefinition> byPath = new LinkedHashMap<>();
        for (ToolAbilitySettingDefinition definition : DEFINITIONS) {
            if (byPath.putIfAbsent(definition.configPath(), definition) != null) {
                throw new IllegalStateException(
                        "Duplicate tool ability config path: " + definition.configPath()
                );
            }
        }
        return Map.copyOf(byPath);
    }

    /**
     * Builds a fractional setting; wholeNumber is false, so normalize clamps without rounding.
     */
    private static ToolAbilitySettingDefinition decimal(
            String path,
            String name,
            String description,
            Material icon,
            double defaultValue,
            double minimum,
            double maximum,
            double step
    ) {
        return new ToolAbilitySettingDefinition(
                path,
                name,
                description,
                icon,
                defaultValue,
                minimum,
                maximum,
                step,
                false
        );
    }

    /**
     * The int arguments widen to double in the record, and wholeNumber true makes normalize round
     * with Math.rint and configValue return an Integer.
     */
    private static ToolAbilitySettingDefinition whole(
            String path,
            String name,
            String description,
            Material icon,
            int defaultValue,
            int minimum,
            int maximum,
            int step
    ) {
        return new ToolAbilitySettingDefinition(
                path,
                name,
                description,
                icon,
                defaultValue,
                minimum,
                maximum,
                step,
                true
        );
    }
}
