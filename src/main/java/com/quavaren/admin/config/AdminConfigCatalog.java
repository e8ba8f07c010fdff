/*
 * Builds once, at class load, a fixed registry of admin-editable config settings and per-tool
 * enchantment groups. buildSettings assembles the settings in a fixed order from hand-written
 * shop, transformation, AFK and PvP entries plus one numeric entry per tool ability definition.
 * Lookup maps by stable id, by config path and by category are derived from that list, and
 * enchantment groups come from the standard tool definitions. Any duplicate stable id, config path
 * or group id throws during class initialization, so the class cannot be used until it is fixed.
 */
package com.quavaren.admin.config;

import com.quavaren.libs.common.tool.ToolAbilitySettingCatalog;
import com.quavaren.libs.common.tool.ToolAbilitySettingDefinition;
import com.quavaren.libs.common.tool.ToolDefinitionCatalog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class AdminConfigCatalog {

    /**
     * Upper bounds shared by several settings, built from strings so each BigDecimal holds the
     * exact written value.
     */
    private static final BigDecimal MAX_COST = decimal("2000000000");
    private static final BigDecimal MAX_REWARD = decimal("2000000");
    private static final BigDecimal MAX_DURATION_SECONDS = decimal("31536000");
    private static final BigDecimal MAX_BOOSTER_MULTIPLIER = decimal("1000");

    /**
     * Static fields initialize in textual order, so SETTINGS must stay above the indexes that read
     * it; moving it below them would pass null to indexSettings and fail class loading.
     */
    private static final List<AdminConfigSetting> SETTINGS = buildSettings();
    /**
     * The same list is indexed twice, and both passes reject duplicates, so each stable id and
     * each config path maps to exactly one setting.
     */
    private static final Map<String, AdminConfigSetting> BY_ID =
            indexSettings(SETTINGS, true);
    private static final Map<String, AdminConfigSetting> BY_PATH =
            indexSettings(SETTINGS, false);
    /**
     * Holds an entry for every category, with an empty list where no setting belongs to it.
     */
    private static final Map<AdminConfigCategory, List<AdminConfigSetting>> BY_CATEGORY =
            groupByCategory(SETTINGS);
    /**
     * The group list must also be built before the index that reads it.
     */
    private static final List<AdminToolEnchantGroup> ENCHANTMENT_GROUPS =
            buildEnchantmentGroups();
    private static final Map<String, AdminToolEnchantGroup> ENCHANTMENTS_BY_ID =
            indexEnchantmentGroups(ENCHANTMENT_GROUPS);

    private AdminConfigCatalog() {
    }

    /**
     * The list is unmodifiable and keeps the order in which buildSettings added the settings.
     */
    public static List<AdminConfigSetting> settings() {
        return SETTINGS;
    }

    /**
     * A null category gives an empty list instead of throwing; every non-null category has a key,
     * so getOrDefault only guards the lookup.
     */
    public static List<AdminConfigSetting> settings(AdminConfigCategory category) {
        if (category == null) {
            return List.of();
        }
        return BY_CATEGORY.getOrDefault(category, List.of());
    }

    /**
     * Null and unknown ids both give an empty Optional, so callers only need to handle one case.
     */
    public static Optional<AdminConfigSetting> findSetting(String stableId) {
        return stableId == null
                ? Optional.empty()
                : Optional.ofNullable(BY_ID.get(stableId));
    }

    /**
     * Stable ids and config paths are spelled differently, e.g. path shop.spawners.iron_golem.cost
     * belongs to stable id shop.spawner.iron-golem.cost, so callers must use the matching lookup.
     */
    public static Optional<AdminConfigSetting> findByConfigPath(String configPath) {
        return configPath == null
                ? Optional.empty()
                : Optional.ofNullable(BY_PATH.get(configPath));
    }

    public static List<AdminToolEnchantGroup> enchantmentGroups() {
        return ENCHANTMENT_GROUPS;
    }

    public static Optional<AdminToolEnchantGroup> findEnchantmentGroup(
            String stableId
    ) {
        // As with settings, a null or unknown id gives an empty Optional.
        return stableId == null
                ? Optional.empty()
                : Optional.ofNullable(ENCHANTMENTS_BY_ID.get(stableId));
    }

    /**
     * The order of the add calls sets the order of settings() and of each per-category list.
     */
    private static List<AdminConfigSetting> buildSettings() {
        ArrayList<AdminConfigSetting> settings = new ArrayList<>();
        // Spawner costs allow a minimum of 0 and share the MAX_COST ceiling; only the default
        // differs from one spawner to the next.
        settings.add(integer(
                "shop.spawner.skeleton.cost",
                AdminConfigCategory.SHOP_SPAWNERS,
                "shop.spawners.skeleton.cost",
                1000,
                0,
                MAX_COST
        ));
        settings.add(integer(
                "shop.spawner.zombie.cost",
                AdminConfigCategory.SHOP_SPAWNERS,
                "shop.spawners.zombie.cost",
                800,
                0,
                MAX_COST
        ));
        settings.add(integer(
                "shop.spawner.creeper.cost",
                AdminConfigCategory.SHOP_SPAWNERS,
                "shop.spawners.creeper.cost",
                1200,
                0,
                MAX_COST
        ));
        settings.add(integer(
                "shop.spawner.blaze.cost",
                AdminConfigCategory.SHOP_SPAWNERS,
                "shop.spawners.blaze.cost",
                1500,
                0,
                MAX_COST
        ));
        // Stable ids use hyphens where config paths use underscores, as with iron-golem and
        // iron_golem here.
        settings.add(integer(
                "shop.spawner.iron-golem.cost",
                AdminConfigCategory.SHOP_SPAWNERS,
                "shop.spawners.iron_golem.cost",
                1400,
                0,
                MAX_COST
        ));
        settings.add(integer(
                "shop.spawner.cave-spider.cost",
                AdminConfigCategory.SHOP_SPAWNERS,
                "shop.spawners.cave_spider.cost",
                1100,
                0,
                MAX_COST
        ));

        // Each call adds three settings; e.g. fang-2x gives shop.booster.fang-2x.cost at
        // shop.boosters.fang_2x.cost with default 500, a multiplier defaulting to 2, and a
        // duration of 300 seconds.
        addBooster(settings, "fang-2x", "fang_2x", 500, 2, 300);
        addBooster(settings, "fang-3x", "fang_3x", 1000, 3, 300);

        settings.add(integer(
                "shop.transformation.cost",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "shop.wolf-transformation.cost",
                300,
                0,
                MAX_COST
        ));
        // The duration must be at least 1 second, while the cooldown below may be 0.
        settings.add(integer(
                "shop.transformation.duration-seconds",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "shop.wolf-transformation.duration",
                300,
                1,
                MAX_DURATION_SECONDS
        ));
        settings.add(integer(
                "shop.transformation.cooldown-seconds",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "shop.wolf-transformation.cooldown",
                600,
                0,
                MAX_DURATION_SECONDS
        ));
        settings.add(new AdminBooleanConfigSetting(
                "transformation.disguise.enabled",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.disguise.enabled",
                true
        ));
        settings.add(new AdminBooleanConfigSetting(
                "transformation.periodic-sounds.enabled",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.disguise.periodic-sounds.enabled",
                true
        ));
        // The interval bound is a one-off value of 86,400 seconds, with a minimum of 1.
        settings.add(integer(
                "transformation.periodic-sounds.interval-seconds",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.disguise.periodic-sounds.interval",
                30,
                1,
                decimal(86_400)
        ));
        // A decimal setting whose bounds, given as strings, limit it to the range 0.0 to 1.0, with
        // a default of 0.7.
        settings.add(decimal(
                "transformation.periodic-sounds.chance",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.disguise.periodic-sounds.sound-chance",
                "0.7",
                "0.0",
                "1.0"
        ));

        // Each call adds an enabled toggle and an amplifier bounded 0 to 255; night-vision
        // defaults to amplifier 0, the lowest allowed.
        addTransformationEffect(settings, "speed", "speed", 2);
        addTransformationEffect(settings, "jump-boost", "jump_boost", 1);
        addTransformationEffect(settings, "night-vision", "night_vision", 0);
        addTransformationEffect(settings, "strength", "strength", 1);

        settings.add(new AdminBooleanConfigSetting(
                "transformation.cosmetic.particles-enabled",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.cosmetics.particle-effects",
                true
        ));
        settings.add(new AdminBooleanConfigSetting(
                "transformation.cosmetic.sound-enabled",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.cosmetics.sound-on-transform",
                true
        ));
        // The bounds allow values from 0.0 up to 100.0, with a default of 1.5.
        settings.add(decimal(
                "transformation.damage-multiplier",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.damage-boost",
                "1.5",
                "0.0",
                "100.0"
        ));
        settings.add(new AdminBooleanConfigSetting(
                "transformation.no-fall-damage",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                "wolf-transformation.no-fall-damage",
                true
        ));

        settings.add(new AdminBooleanConfigSetting(
                "afk.enabled",
                AdminConfigCategory.AFK_REWARDS,
                "afk-zone.enabled",
                false
        ));
        // The earn rate must be at least 1, unlike shop costs, which may be 0.
        settings.add(integer(
                "afk.earn-rate",
                AdminConfigCategory.AFK_REWARDS,
                "afk-zone.earn-rate",
                1,
                1,
                MAX_REWARD
        ));
        settings.add(decimal(
                "afk.radius",
                AdminConfigCategory.AFK_REWARDS,
                "afk-zone.radius",
                "10.0",
                "1.0",
                "100.0"
        ));
        settings.add(new AdminBooleanConfigSetting(
                "afk.show-earn-message",
                AdminConfigCategory.AFK_REWARDS,
                "afk-zone.show-earn-message",
                false
        ));

        settings.add(new AdminBooleanConfigSetting(
                "pvp.enabled",
                AdminConfigCategory.PVP_REWARDS,
                "pvp-rewards.enabled",
                true
        ));
        settings.add(integer(
                "pvp.fangs-per-kill",
                AdminConfigCategory.PVP_REWARDS,
                "pvp-rewards.fangs-per-kill",
                8,
                1,
                MAX_REWARD
        ));
        settings.add(integer(
                "pvp.cooldown-seconds",
                AdminConfigCategory.PVP_REWARDS,
                "pvp-rewards.cooldown",
                60,
                0,
                MAX_DURATION_SECONDS
        ));
        settings.add(new AdminBooleanConfigSetting(
                "pvp.show-chat-message",
                AdminConfigCategory.PVP_REWARDS,
                "pvp-rewards.show-chat-message",
                true
        ));

        // For each ability, the scalar type follows wholeNumber, and the stable id is the config
        // path with a leading tool-abilities. replaced by tool-ability., e.g. tool-abilities.a.b
        // becomes tool-ability.a.b; a path without that prefix is used unchanged as the stable id.
        for (ToolAbilitySettingDefinition ability : ToolAbilitySettingCatalog.definitions()) {
            AdminConfigScalarType type = ability.wholeNumber()
                    ? AdminConfigScalarType.INTEGER
                    : AdminConfigScalarType.DECIMAL;
            settings.add(new AdminNumericConfigSetting(
                    ability.configPath().replaceFirst("^tool-abilities\\.", "tool-ability."),
                    AdminConfigCategory.TOOL_ABILITIES,
                    ability.configPath(),
                    type,
                    BigDecimal.valueOf(ability.defaultValue()),
                    BigDecimal.valueOf(ability.minimum()),
                    BigDecimal.valueOf(ability.maximum())
            ));
        }

        // Copying makes the result unmodifiable and rejects any null element.
        return List.copyOf(settings);
    }

    private static void addBooster(
            List<AdminConfigSetting> settings,
            String stableOfferId,
            String configOfferId,
            int cost,
            int multiplier,
            int durationSeconds
    ) {
        // Stable ids use the singular booster with hyphenated offer ids, while config paths use
        // the plural boosters with underscored ones.
        String stableBase = "shop.booster." + stableOfferId;
        String configBase = "shop.boosters." + configOfferId;
        settings.add(integer(
                stableBase + ".cost",
                AdminConfigCategory.SHOP_BOOSTERS,
                configBase + ".cost",
                cost,
                0,
                MAX_COST
        ));
        // A multiplier's minimum is 2, so a booster can never be set to 1x or lower.
        settings.add(integer(
                stableBase + ".multiplier",
                AdminConfigCategory.SHOP_BOOSTERS,
                configBase + ".multiplier",
                multiplier,
                2,
                MAX_BOOSTER_MULTIPLIER
        ));
        settings.add(integer(
                stableBase + ".duration-seconds",
                AdminConfigCategory.SHOP_BOOSTERS,
                configBase + ".duration",
                durationSeconds,
                1,
                MAX_DURATION_SECONDS
        ));
    }

    /**
     * e.g. speed with amplifier 2 adds transformation.effect.speed.enabled at
     * wolf-transformation.effects.speed.enabled, default true, plus
     * transformation.effect.speed.amplifier defaulting to 2.
     */
    private static void addTransformationEffect(
            List<AdminConfigSetting> settings,
            String stableEffectId,
            String configEffectId,
            int defaultAmplifier
    ) {
        String stableBase = "transformation.effect." + stableEffectId;
        String configBase = "wolf-transformation.effects." + configEffectId;
        settings.add(new AdminBooleanConfigSetting(
                stableBase + ".enabled",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                configBase + ".enabled",
                true
        ));
        settings.add(integer(
                stableBase + ".amplifier",
                AdminConfigCategory.SHOP_TRANSFORMATION,
                configBase + ".amplifier",
                defaultAmplifier,
                0,
                decimal(255)
        ));
    }

    /**
     * Default and minimum arrive as ints and are converted, while the maximum is already a
     * BigDecimal so the shared MAX_ constants can be reused.
     */
    private static AdminNumericConfigSetting integer(
            String stableId,
            AdminConfigCategory category,
            String configPath,
            int defaultValue,
            int minimum,
            BigDecimal maximum
    ) {
        return new AdminNumericConfigSetting(
                stableId,
                category,
                configPath,
                AdminConfigScalarType.INTEGER,
                decimal(defaultValue),
                decimal(minimum),
                maximum
        );
    }

    /**
     * All three numbers arrive as strings and are parsed exactly, so "0.7" stays 0.7; a malformed
     * string would throw NumberFormatException during class initialization.
     */
    private static AdminNumericConfigSetting decimal(
            String stableId,
            AdminConfigCategory category,
            String configPath,
            String defaultValue,
            String minimum,
            String maximum
    ) {
        return new AdminNumericConfigSetting(
                stableId,
                category,
                configPath,
                AdminConfigScalarType.DECIMAL,
                decimal(defaultValue),
                decimal(minimum),
                decimal(maximum)
        );
    }

    /**
     * Overloads of the string-based decimal helper below; Java picks one by argument type, so
     * decimal(86_400) and decimal("1000") both give a BigDecimal.
     */
    private static BigDecimal decimal(int value) {
        return BigDecimal.valueOf(value);
    }

    private static BigDecimal decimal(String value) {
        return new BigDecimal(value);
    }

    /**
     * One method builds both indexes; the flag picks whether the key is the stable id or the
     * config path. putIfAbsent returns the earlier setting on a clash, which is how duplicates are
     * caught, and LinkedHashMap keeps SETTINGS order.
     */
    private static Map<String, AdminConfigSetting> indexSettings(
            List<AdminConfigSetting> settings,
            boolean byId
    ) {
        LinkedHashMap<String, AdminConfigSetting> index = new LinkedHashMap<>();
        for (AdminConfigSetting setting : settings) {
            String key = byId
                    ? setting.stableId()
                    : setting.configPath();
            if (index.putIfAbsent(key, setting) != null) {
                throw new IllegalStateException(
                        "Duplicate admin config " + (byId ? "stable ID: " : "path: ") + key
                );
            }
        }
        return Collections.unmodifiableMap(index);
    }

    /**
     * Scans the whole list once per category, which keeps each category's settings in SETTINGS
     * order; toList makes each list unmodifiable.
     */
    private static Map<AdminConfigCategory, List<AdminConfigSetting>> groupByCategory(
            List<AdminConfigSetting> settings
    ) {
        EnumMap<AdminConfigCategory, List<AdminConfigSetting>> grouped =
                new EnumMap<>(AdminConfigCategory.class);
        // Looping over every enum constant rather than over the settings is what gives empty
        // categories their empty list.
        for (AdminConfigCategory category : AdminConfigCategory.values()) {
            grouped.put(category, settings.stream()
                    .filter(setting -> setting.category() == category)
                    .toList());
        }
        return Collections.unmodifiableMap(grouped);
    }

    /**
     * For a tool with id x this makes stable id tool-enchantment.x with config path
     * tool-enchantments.x, in the order the standard tool catalog lists them.
     */
    private static List<AdminToolEnchantGroup> buildEnchantmentGroups() {
        return ToolDefinitionCatalog.standard().definitions().stream()
                .map(tool -> new AdminToolEnchantGroup(
                        "tool-enchantment." + tool.id(),
                        tool.id(),
                        "tool-enchantments." + tool.id()
                ))
                .toList();
    }

    /**
     * Only stable ids are checked for duplicates here; config paths of groups are not indexed.
     */
    private static Map<String, AdminToolEnchantGroup> indexEnchantmentGroups(
            List<AdminToolEnchantGroup> groups
    ) {
        LinkedHashMap<String, AdminToolEnchantGroup> index = new LinkedHashMap<>();
        for (AdminToolEnchantGroup group : groups) {
            if (index.putIfAbsent(group.stableId(), group) != null) {
                throw new IllegalStateException(
                        "Duplicate tool enchantment group ID: " + group.stableId()
                );
            }
        }
        return Collections.unmodifiableMap(index);
    }
}
