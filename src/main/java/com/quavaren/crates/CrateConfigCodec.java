/*
 * Turns crate YAML into a CrateRegistrySnapshot and back. When crates.yml has no schema-version,
 * decode migrates the legacy layout. Migration builds the five canonical crates plus every other
 * root map that has a rewards key, and takes costs and drop settings from the main config. A file
 * at the current version is read from its crates map. Unknown keys at the root, crate, shop and
 * hourly-drop levels are kept as extensions and written back by encode, so a decode and encode
 * round trip keeps them. Type and range errors surface as CrateConfigException, with a message
 * naming the YAML path.
 */
package com.quavaren.crates;

import com.quavaren.boosters.FangBoosterDefinition;
import com.quavaren.boosters.FangBoosterRewardCodec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** Decodes schema v1 (initially generating identities) and schema v2 crate YAML. */
public final class CrateConfigCodec {
    /**
     * Canonical legacy ids. migrateV1 always creates these five crates in this order, even when
     * crates.yml has no section for one of them.
     */
    private static final List<String> LEGACY_IDS = List.of("pup", "pack", "alpha", "lunar", "fenrir");
    /**
     * Fallback shop cost per canonical id, used when the main config has no shop.keys.<id>.cost.
     */
    private static final Map<String, Integer> LEGACY_COSTS = Map.of(
        "pup", 100, "pack", 200, "alpha", 400, "lunar", 800, "fenrir", 1_600);
    /**
     * Fallback raw drop chances. migrateLegacyCrate divides fenrir's value by ten, so its default
     * of 1 becomes 0.1 percent, while the other ids use theirs as the percent.
     */
    private static final Map<String, BigDecimal> LEGACY_RAW_DROP_CHANCES = Map.of(
        "pup", new BigDecimal("100"), "pack", new BigDecimal("20"), "alpha", new BigDecimal("5"),
        "lunar", new BigDecimal("1"), "fenrir", new BigDecimal("1"));
    private static final Map<String, String> LEGACY_ICONS = Map.of(
        "pup", "CHEST", "pack", "BARREL", "alpha", "ENDER_CHEST", "lunar", "RESPAWN_ANCHOR", "fenrir", "DRAGON_EGG");
    /**
     * Keys that the codec reads or writes itself; any other key in a crate section is kept as an
     * extension.
     */
    private static final Set<String> CRATE_FIELDS = Set.of(
        "display-name", "icon", "enabled", "archived", "shop", "hourly-drop", "rewards", "fancy-npc-ids");
    /**
     * Reserved keys inside the shop and hourly-drop sections; the remaining keys there become
     * nested extensions.
     */
    private static final Set<String> SHOP_FIELDS = Set.of("enabled", "cost");
    private static final Set<String> DROP_FIELDS = Set.of("enabled", "chance-percent", "amount");

    private final IdSource ids;
    private final Yaml yamlLoader;
    private final Yaml yamlDumper;

    /**
     * The id source is used only when migrating legacy rewards, never when reading the current
     * schema.
     */
    public CrateConfigCodec() {
        this(IdSource.random());
    }

    public CrateConfigCodec(IdSource ids) {
        this.ids = ids;
        // These dumper settings control how encode lays out the written file: block style,
        // two-space indent and a 120-column width.
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setPrettyFlow(true);
        options.setIndent(2);
        options.setIndicatorIndent(0);
        options.setWidth(120);
        LoaderOptions loaderOptions = new LoaderOptions();
        // An alias limit of zero rejects any document that aliases a collection. Duplicate keys
        // raise an error instead of the last value winning.
        loaderOptions.setMaxAliasesForCollections(0);
        loaderOptions.setAllowDuplicateKeys(false);
        this.yamlLoader = new Yaml(new ExactYamlConstructor(loaderOptions));
        this.yamlDumper = new Yaml(new ExactYamlRepresenter(options), options);
    }

    /** Converts malformed or hostile YAML into one subsystem exception. */
    public DecodedCrateConfig decode(String cratesYaml, String mainConfigYaml) {
        // The main config is parsed only on the migration path, and the returned flag is true only
        // there.
        try {
            Map<String, Object> root = parseRoot(cratesYaml, "crates.yml");
            Object rawSchema = root.get("schema-version");
            if (rawSchema == null) {
                CrateRegistrySnapshot migrated = migrateV1(root, parseRoot(mainConfigYaml, "config.yml"));
                return new DecodedCrateConfig(migrated, true);
            }
            // A present schema-version must be a whole number equal to the current version; any
            // other number, lower or higher, is rejected.
            int schema = integer(rawSchema, "schema-version");
            if (schema != CrateRegistrySnapshot.CURRENT_SCHEMA_VERSION) {
                throw new CrateConfigException("Unsupported crates.yml schema-version: " + schema);
            }
            return new DecodedCrateConfig(readV2(root), false);
        } catch (CrateConfigException exception) {
            throw exception;
        } catch (YAMLException | ClassCastException exception) {
            throw new CrateConfigException("Could not parse crate configuration", exception);
        }
    }

    /** Encodes a snapshot as schema v2 YAML, keeping its root extensions. */
    public String encode(CrateRegistrySnapshot snapshot) {
        // The LinkedHashMap fixes the dump order: schema-version first, then the crates keyed by
        // id in snapshot order, then the root extensions.
        LinkedHashMap<String, Object> root = new LinkedHashMap<>();
        root.put("schema-version", CrateRegistrySnapshot.CURRENT_SCHEMA_VERSION);
        LinkedHashMap<String, Object> crates = new LinkedHashMap<>();
        for (CrateDefinition crate : snapshot.crates()) crates.put(crate.id(), encodeCrate(crate));
        root.put("crates", crates);
        snapshot.rootExtensions().forEach((key, value) -> root.put(key, DeepData.mutableValue(value)));
        return yamlDumper.dump(root);
    }

    /**
     * Canonical crates come first. Any other root key is migrated only if its value is a map with
     * a rewards key and the key passes CrateDefinition.requireValidId. Every root key that is not
     * migrated is copied as an extension, so a top-level settings map without rewards survives
     * unchanged.
     */
    private CrateRegistrySnapshot migrateV1(Map<String, Object> root, Map<String, Object> mainConfig) {
        List<CrateDefinition> crates = new ArrayList<>();
        Set<String> migratedKeys = new LinkedHashSet<>();
        for (String id : LEGACY_IDS) {
            crates.add(migrateLegacyCrate(id, root.get(id), mainConfig, true));
            migratedKeys.add(id);
        }

        for (Map.Entry<String, Object> entry : root.entrySet()) {
            if (migratedKeys.contains(entry.getKey()) || !looksLikeLegacyCrate(entry.getValue())) continue;
            // An invalid id skips that entry instead of failing the whole migration, and the entry
            // stays an extension.
            try { CrateDefinition.requireValidId(entry.getKey()); }
            catch (CrateValidationException ignored) { continue; }
            crates.add(migrateLegacyCrate(entry.getKey(), entry.getValue(), mainConfig, false));
            migratedKeys.add(entry.getKey());
        }

        LinkedHashMap<String, Object> extensions = new LinkedHashMap<>();
        root.forEach((key, value) -> {
            if (!migratedKeys.contains(key)) extensions.put(key, DeepData.mutableValue(value));
        });
        return new CrateRegistrySnapshot(CrateRegistrySnapshot.CURRENT_SCHEMA_VERSION, crates, extensions);
    }

    private CrateDefinition migrateLegacyCrate(String id, Object rawSection, Map<String, Object> mainConfig,
                                               boolean canonical) {
        // A missing section is treated as an empty map, so a canonical crate absent from
        // crates.yml still gets its defaults and an empty reward list.
        Map<String, Object> section = rawSection == null ? Map.of() : map(rawSection, "legacy crate '" + id + "'");
        List<Map<String, Object>> rewards = readLegacyRewards(section.get("rewards"), id);
        // Bundled boosters are converted first, so the id pass below runs on the converted reward
        // maps.
        rewards = migrateBundledLegacyBoosters(id, rewards);
        rewards = RewardMaps.withMissingIds(rewards, ids);
        // A non-canonical crate falls back to cost 0 and chance 0. It is also created with the
        // shop disabled, because the canonical flag is passed as shopEnabled.
        int cost = canonical ? LEGACY_COSTS.get(id) : 0;
        // path returns null when a key is missing or a node on the way is not a map, so an absent
        // or oddly shaped setting falls back to the default.
        Object costValue = path(mainConfig, "shop", "keys", id, "cost");
        int resolvedCost = costValue == null ? cost : integer(costValue, "shop.keys." + id + ".cost");
        BigDecimal defaultChance = canonical ? LEGACY_RAW_DROP_CHANCES.get(id) : BigDecimal.ZERO;
        Object chanceValue = path(mainConfig, "fang-drops", "chance", id);
        BigDecimal rawChance = chanceValue == null ? defaultChance : decimal(chanceValue, "fang-drops.chance." + id);
        // Only fenrir's raw chance is scaled: a configured 5 becomes 0.5 percent. Dividing by ten
        // always terminates, so the exact divide cannot throw.
        BigDecimal percent = id.equals("fenrir") ? rawChance.divide(BigDecimal.TEN) : rawChance;
        Object amountValue = path(mainConfig, "fang-drops", "amount", id);
        int amount = amountValue == null ? 1 : integer(amountValue, "fang-drops.amount." + id);
        Object enabledValue = path(mainConfig, "fang-drops", "enabled");
        // Drops stay enabled unless fang-drops.enabled is present and false. This single flag
        // applies to every migrated crate.
        boolean dropEnabled = enabledValue == null || bool(enabledValue, "fang-drops.enabled");

        LinkedHashMap<String, Object> extensions = new LinkedHashMap<>();
        section.forEach((key, value) -> {
            if (!CRATE_FIELDS.contains(key)) extensions.put(key, DeepData.mutableValue(value));
        });

        // Extra ids get underscores and hyphens turned into spaces before title-casing, so
        // blood_moon becomes Blood Moon, while a canonical id such as pup becomes Pup.
        String displayName = canonical ? titleCase(id) : titleCase(id.replace('_', ' ').replace('-', ' '));
        String icon = canonical ? LEGACY_ICONS.get(id) : "CHEST";
        return new CrateDefinition(id, displayName, icon, true, false, canonical, resolvedCost, Map.of(),
            dropEnabled, percent, amount, Map.of(), rewards, Set.of(), extensions);
    }

    /**
     * A missing crates key is an error, but an empty crates map yields a snapshot with no crates.
     * Every root key other than schema-version and crates is kept as an extension.
     */
    private CrateRegistrySnapshot readV2(Map<String, Object> root) {
        Object rawCrates = root.get("crates");
        if (rawCrates == null) throw new CrateConfigException("Schema 2 crates.yml is missing the 'crates' map");
        Map<String, Object> crateMap = map(rawCrates, "crates");
        List<CrateDefinition> crates = new ArrayList<>(crateMap.size());
        for (Map.Entry<String, Object> entry : crateMap.entrySet()) {
            crates.add(readV2Crate(entry.getKey(), map(entry.getValue(), "crates." + entry.getKey())));
        }
        LinkedHashMap<String, Object> extensions = new LinkedHashMap<>();
        root.forEach((key, value) -> {
            if (!key.equals("schema-version") && !key.equals("crates")) extensions.put(key, DeepData.mutableValue(value));
        });
        return new CrateRegistrySnapshot(CrateRegistrySnapshot.CURRENT_SCHEMA_VERSION, crates, extensions);
    }

    private CrateDefinition readV2Crate(String id, Map<String, Object> section) {
        // Each missing key gets a default: the display name is built from the id, the icon is
        // CHEST, enabled is true and archived is false. A key that is present must have the right
        // type.
        String displayName = string(section.getOrDefault("display-name", titleCase(id)), "crates." + id + ".display-name");
        String icon = string(section.getOrDefault("icon", "CHEST"), "crates." + id + ".icon");
        boolean enabled = bool(section.getOrDefault("enabled", true), "crates." + id + ".enabled");
        boolean archived = bool(section.getOrDefault("archived", false), "crates." + id + ".archived");

        // Without a shop section the shop is disabled with cost 0.
        Map<String, Object> shop = section.containsKey("shop") ? map(section.get("shop"), "crates." + id + ".shop") : Map.of();
        boolean shopEnabled = bool(shop.getOrDefault("enabled", false), "crates." + id + ".shop.enabled");
        int shopCost = integer(shop.getOrDefault("cost", 0), "crates." + id + ".shop.cost");
        Map<String, Object> shopExtensions = nestedExtensions(shop, SHOP_FIELDS);

        // Without an hourly-drop section, drops are enabled at 0 percent with amount 1.
        Map<String, Object> drop = section.containsKey("hourly-drop")
            ? map(section.get("hourly-drop"), "crates." + id + ".hourly-drop") : Map.of();
        boolean dropEnabled = bool(drop.getOrDefault("enabled", true), "crates." + id + ".hourly-drop.enabled");
        BigDecimal chance = decimal(drop.getOrDefault("chance-percent", 0), "crates." + id + ".hourly-drop.chance-percent");
        int amount = integer(drop.getOrDefault("amount", 1), "crates." + id + ".hourly-drop.amount");
        Map<String, Object> dropExtensions = nestedExtensions(drop, DROP_FIELDS);

        List<Map<String, Object>> rewards = readV2Rewards(section.getOrDefault("rewards", List.of()), id);
        // NPC ids must be a list of text without repeats; a repeat raises CrateValidationException
        // rather than CrateConfigException.
        Set<String> npcIds = stringSet(section.getOrDefault("fancy-npc-ids", List.of()), "crates." + id + ".fancy-npc-ids");

        LinkedHashMap<String, Object> extensions = new LinkedHashMap<>();
        section.forEach((key, value) -> {
            if (!CRATE_FIELDS.contains(key)) extensions.put(key, DeepData.mutableValue(value));
        });
        return new CrateDefinition(id, displayName, icon, enabled, archived, shopEnabled, shopCost, shopExtensions,
            dropEnabled, chance, amount, dropExtensions, rewards, npcIds, extensions);
    }

    /**
     * Every reserved field is always written in a fixed order, followed by that section's
     * extensions, so decoding the output gives back the same values and extra keys. An extension
     * with a reserved name would overwrite the value written before it.
     */
    private Map<String, Object> encodeCrate(CrateDefinition crate) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("display-name", crate.displayName());
        result.put("icon", crate.icon());
        result.put("enabled", crate.enabled());
        result.put("archived", crate.archived());
        LinkedHashMap<String, Object> shop = new LinkedHashMap<>();
        shop.put("enabled", crate.shopEnabled());
        shop.put("cost", crate.shopCost());
        crate.shopExtensions().forEach((key, value) -> shop.put(key, DeepData.mutableValue(value)));
        result.put("shop", shop);
        LinkedHashMap<String, Object> drop = new LinkedHashMap<>();
        drop.put("enabled", crate.hourlyDropEnabled());
        drop.put("chance-percent", yamlNumber(crate.hourlyDropChancePercent()));
        drop.put("amount", crate.hourlyDropAmount());
        crate.hourlyDropExtensions().forEach((key, value) -> drop.put(key, DeepData.mutableValue(value)));
        result.put("hourly-drop", drop);
        // Copied into an ArrayList so the dumper writes a plain YAML list in the set's iteration
        // order.
        result.put("fancy-npc-ids", new ArrayList<>(crate.fancyNpcIds()));
        result.put("rewards", DeepData.mutableValue(crate.rewards()));
        crate.extensions().forEach((key, value) -> result.put(key, DeepData.mutableValue(value)));
        return result;
    }

    private List<Map<String, Object>> readLegacyRewards(Object rawRewards, String id) {
        if (rawRewards == null) return List.of();
        return readRewardMaps(rawRewards, "legacy crate '" + id + "'.rewards");
    }

    /**
     * Only lunar and fenrir are affected: their bundled booster potions become encoded
     * FangBoosterDefinition maps, with multipliers of 2 and 3. Every other crate's list is
     * returned as is.
     */
    private List<Map<String, Object>> migrateBundledLegacyBoosters(String crateId,
                                                                  List<Map<String, Object>> rewards) {
        int expectedMultiplier;
        String expectedDisplayName;
        List<String> expectedLore;
        if ("lunar".equals(crateId)) {
            expectedMultiplier = 2;
            expectedDisplayName = "&e&l&nFANG BOOSTER 2x";
            expectedLore = List.of(
                "&7Drink to multiply fang gains!",
                "&eMultiplier: &6&l2x",
                "&eDuration: &65 minutes",
                "&7Tier: &d&lEpic");
        } else if ("fenrir".equals(crateId)) {
            expectedMultiplier = 3;
            expectedDisplayName = "&e&l&nFANG BOOSTER 3x";
            expectedLore = List.of(
                "&7Drink to multiply fang gains!",
                "&eMultiplier: &6&l3x",
                "&eDuration: &65 minutes",
                "&7Tier: &c&l&nLEGENDARY");
        } else {
            return rewards;
        }

        ArrayList<Map<String, Object>> migrationSafe = new ArrayList<>(rewards.size());
        for (Map<String, Object> reward : rewards) {
            // A reward is replaced only if its keys are exactly type, name and lore and it carries
            // the exact bundled text. A reward with an extra key or edited lore is kept unchanged.
            boolean exactBundledShape = reward.size() == 3
                && "POTION".equals(reward.get("type"))
                && expectedDisplayName.equals(reward.get("name"))
                && expectedLore.equals(reward.get("lore"));
            migrationSafe.add(exactBundledShape
                ? FangBoosterRewardCodec.encode(new FangBoosterDefinition(expectedMultiplier, 300L))
                : reward);
        }
        // Returns an unmodifiable copy, which also rejects null elements.
        return List.copyOf(migrationSafe);
    }

    private List<Map<String, Object>> readV2Rewards(Object rawRewards, String id) {
        return readRewardMaps(rawRewards, "crates." + id + ".rewards");
    }

    private List<Map<String, Object>> readRewardMaps(Object rawRewards, String path) {
        // Each element must be a map, and the error names its index, for example
        // crates.pup.rewards[2] must be a map.
        if (!(rawRewards instanceof List<?> rewards)) throw new CrateConfigException(path + " must be a list");
        List<Map<String, Object>> result = new ArrayList<>(rewards.size());
        for (int index = 0; index < rewards.size(); index++) result.add(map(rewards.get(index), path + "[" + index + "]"));
        return result;
    }

    private Set<String> stringSet(Object value, String path) {
        if (!(value instanceof List<?> list)) throw new CrateConfigException(path + " must be a list");
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (int index = 0; index < list.size(); index++) {
            String npcId = string(list.get(index), path + "[" + index + "]");
            if (!result.add(npcId)) throw new CrateValidationException("Duplicate FancyNPC ID in " + path + ": " + npcId);
        }
        return result;
    }

    /**
     * Only a map with a rewards key is treated as an extra legacy crate; other root values stay as
     * extensions.
     */
    private boolean looksLikeLegacyCrate(Object value) {
        return value instanceof Map<?, ?> map && map.containsKey("rewards");
    }

    private Map<String, Object> nestedExtensions(Map<String, Object> section, Set<String> reserved) {
        LinkedHashMap<String, Object> extensions = new LinkedHashMap<>();
        section.forEach((key, value) -> {
            if (!reserved.contains(key)) extensions.put(key, DeepData.mutableValue(value));
        });
        return extensions;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parseRoot(String input, String sourceName) {
        // Blank input or an empty document yields an empty map. A missing main config therefore
        // means all defaults, and an empty crates.yml migrates as legacy with the five canonical
        // crates.
        if (input == null || input.isBlank()) return new LinkedHashMap<>();
        Object loaded = yamlLoader.load(input);
        if (loaded == null) return new LinkedHashMap<>();
        if (!(loaded instanceof Map)) throw new CrateConfigException(sourceName + " must contain a YAML map at its root");
        return (Map<String, Object>) DeepData.mutableValue(loaded);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(Object value, String path) {
        // Only checks that the value is a map; the keys are cast to String unchecked, so a
        // non-text key fails later with ClassCastException.
        if (!(value instanceof Map)) throw new CrateConfigException(path + " must be a map");
        return (Map<String, Object>) DeepData.mutableValue(value);
    }

    /**
     * Walks the nested maps one key at a time. For example, path(config, "shop", "keys", "pup",
     * "cost") reads config.shop.keys.pup.cost, or returns null at the first missing step.
     */
    private Object path(Map<String, Object> root, String... keys) {
        Object current = root;
        for (String key : keys) {
            if (!(current instanceof Map<?, ?> map)) return null;
            current = map.get(key);
            if (current == null) return null;
        }
        return current;
    }

    /**
     * Accepts any value that decimal accepts and that fits an int exactly. A fractional value such
     * as 5.5, or one beyond int range such as 3000000000, fails with the path in the message.
     */
    private int integer(Object value, String path) {
        BigDecimal number = decimal(value, path);
        try { return number.intValueExact(); }
        catch (ArithmeticException exception) { throw new CrateConfigException(path + " must be a whole number in integer range"); }
    }

    /**
     * Numbers go through ExactYamlNumber.fromNumber. Text goes through requireBoundedLiteral
     * before parsing and requireBounded after it. Unparseable text becomes a CrateConfigException,
     * and booleans, lists and null fall through to the final throw.
     */
    private BigDecimal decimal(Object value, String path) {
        try {
            if (value instanceof Number number) return ExactYamlNumber.fromNumber(number, path);
            if (value instanceof String text) return ExactYamlNumber.requireBounded(
                new BigDecimal(ExactYamlNumber.requireBoundedLiteral(text, path)), path);
        } catch (NumberFormatException exception) { throw new CrateConfigException(path + " must be a number", exception); }
        throw new CrateConfigException(path + " must be a number");
    }

    /**
     * Accepts a YAML boolean or the text true or false in any letter case, so a quoted TRUE
     * passes, while a quoted yes or the number 1 is rejected.
     */
    private boolean bool(Object value, String path) {
        if (value instanceof Boolean bool) return bool;
        if (value instanceof String text && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(text);
        }
        throw new CrateConfigException(path + " must be true or false");
    }

    private String string(Object value, String path) {
        if (value instanceof String text) return text;
        throw new CrateConfigException(path + " must be text");
    }

    /**
     * A value with scale zero or below is written as an int, so 5 is dumped as 5 and 5E+1 as 50. A
     * value such as 0.1, or 5.0 with scale 1, stays a BigDecimal.
     */
    private Object yamlNumber(BigDecimal value) {
        BigDecimal bounded = ExactYamlNumber.requireBounded(value, "hourly drop chance");
        return bounded.scale() <= 0 ? bounded.intValueExact() : bounded;
    }

    /**
     * Trims, splits on runs of whitespace, then uppercases each word's first character and
     * lowercases the rest with Locale.ROOT, so the result does not depend on the default locale.
     * For example, LUNAR  crate becomes Lunar Crate, and blank input is returned unchanged.
     */
    private String titleCase(String value) {
        if (value.isBlank()) return value;
        String[] words = value.trim().split("\\s+");
        List<String> titled = new ArrayList<>(words.length);
        for (String word : words) {
            titled.add(word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1).toLowerCase(Locale.ROOT));
        }
        return String.join(" ", titled);
    }
}
