/*
 * Persists an administrator-edited YAML config through SnakeYAML. Every write reloads the file
 * into a map tree, changes one dotted path, re-validates the whole tree and hands the dumped text
 * to the mover. Reads go through the same parse step, which rejects non-map roots, non-text keys,
 * dotted keys, cycles and over-deep nesting before any value is examined. Validation then covers
 * catalog settings, AFK coordinates, sound, particle and boss-bar names, bounded text templates
 * and tool-enchant lists. Public methods synchronize on the store, so each read-modify-write runs
 * under one lock, and the private helpers rely on that lock already being held.
 */
package com.quavaren.admin.config;

import com.quavaren.crates.AtomicFileMover;
import com.quavaren.crates.CrateConfigException;
import com.quavaren.crates.ExactYamlNumber;
import com.quavaren.crates.ExactYamlSupport;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

public final class AdminConfigFileStore {
    /**
     * Read both by the legacy migration and by the sound check, so both look at the same key.
     */
    private static final String TRANSFORM_SOUND_PATH = "wolf-transformation.cosmetics.sound-type";
    private static final String LEGACY_WOLF_HOWL = "ENTITY_WOLF_HOWL";
    private static final String SUPPORTED_WOLF_GROWL = "ENTITY_WOLF_GROWL";
    private static final int MAX_BOSS_BAR_TITLE_CODE_POINTS = 256;
    private static final int MAX_RUNTIME_TEMPLATE_CODE_POINTS = 512;
    private static final int MAX_MESSAGE_TEMPLATES = 128;
    /**
     * The limit applies only to maps and lists. The root map is depth 0, so a container at depth
     * 65 fails, while scalars at any depth pass.
     */
    private static final int MAX_CONFIG_GRAPH_DEPTH = 64;

    private final Path configFile;
    private final AtomicFileMover mover;
    private final Yaml yaml;

    public AdminConfigFileStore(Path configFile, AtomicFileMover mover) {
        // Stored absolute so every existence check, read, delete and mover write resolves the same
        // file.
        this.configFile = Objects.requireNonNull(configFile, "configFile").toAbsolutePath();
        this.mover = Objects.requireNonNull(mover, "mover");
        // Block style with a two-space indent shapes every file produced by dumping the map. It
        // has no effect on restore or ensureExists, which write text exactly as given.
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setPrettyFlow(true);
        dumper.setIndent(2);
        // Duplicate keys fail the load instead of the later one silently winning, collection
        // aliases are capped at 50 and input at 2,000,000 code points. Any resulting load failure
        // surfaces as an IOException from parseRoot.
        LoaderOptions loader = new LoaderOptions();
        loader.setAllowDuplicateKeys(false);
        loader.setMaxAliasesForCollections(50);
        loader.setCodePointLimit(2_000_000);
        yaml = ExactYamlSupport.create(dumper, loader);
    }

    /**
     * The candidate is checked on its own first, then written and re-validated with the whole
     * tree. A save therefore also fails if any other part of the current file is invalid, and
     * nothing is written on failure.
     */
    public synchronized void save(AdminConfigSetting setting, Object candidateValue) throws IOException {
        Objects.requireNonNull(setting, "setting");
        Object validated = validateCandidate(setting, candidateValue);
        savePath(setting.configPath(), validated);
    }

    /**
     * The group must equal its catalog entry, and the stored list is the normalized form:
     * "Minecraft:Sharpness:5" is saved as "sharpness:5".
     */
    public synchronized void saveEnchantments(AdminToolEnchantGroup group, List<String> enchantments) throws IOException {
        requireClosedGroup(group);
        List<String> validated = validateEnchantments(enchantments);
        savePath(group.configPath(), new ArrayList<>(validated));
    }

    /**
     * Seeds the config only when no file exists, so an existing file, even an invalid one, is left
     * untouched. The bundled text is parsed and validated first and then written verbatim, so its
     * own formatting and comments are kept.
     */
    public synchronized void ensureExists(String bundledSource) throws IOException {
        Objects.requireNonNull(bundledSource, "bundledSource");
        if (Files.exists(configFile)) {
            return;
        }
        validateRoot(parseRoot(bundledSource));
        writeAtomically(bundledSource);
    }

    /**
     * Adds an absent canonical tool-enchant list from the bundled default
     * without touching any other operator value. A present-but-malformed list is
     * left for normal validation rather than replaced implicitly.
     */
    public synchronized boolean mergeMissingCanonicalToolEnchantments(String bundledSource) throws IOException {
        Objects.requireNonNull(bundledSource, "bundledSource");
        LinkedHashMap<String, Object> root = loadRoot();
        LinkedHashMap<String, Object> bundled = parseRoot(bundledSource);
        boolean changed = false;
        // A group is filled only when its path is absent or null in the operator file and the
        // bundled text has a value there. A present list of any shape is skipped here and judged
        // later by validateRoot.
        for (AdminToolEnchantGroup group : AdminConfigCatalog.enchantmentGroups()) {
            if (path(root, group.configPath()) != null) {
                continue;
            }
            Object defaultValue = path(bundled, group.configPath());
            if (defaultValue == null) {
                continue;
            }
            setPath(root, group.configPath(), defaultValue);
            changed = true;
        }
        // When nothing was added the file is not rewritten, so its formatting survives. Otherwise
        // the merged tree must pass full validation before it is dumped, so a merge also fails if
        // an unrelated value is already invalid.
        if (changed) {
            validateRoot(root);
            writeAtomically(yaml.dump(root));
        }
        return changed;
    }

    /**
     * Writes enabled=true and all five location keys in a single reload-validate-write pass, so
     * they land in the file together.
     */
    public synchronized void saveAfkZone(AfkZonePlacement placement) throws IOException {
        Objects.requireNonNull(placement, "placement");
        LinkedHashMap<String, Object> root = loadRoot();
        setPath(root, "afk-zone.enabled", true);
        setPath(root, "afk-zone.world", placement.worldName());
        setPath(root, "afk-zone.x", placement.x());
        setPath(root, "afk-zone.y", placement.y());
        setPath(root, "afk-zone.z", placement.z());
        setPath(root, "afk-zone.radius", placement.radius());
        // validateRoot rebuilds an AfkZonePlacement from the stored values, so the written data
        // must get through that constructor again.
        validateRoot(root);
        writeAtomically(yaml.dump(root));
    }

    /**
     * Sets a migration flag at a fixed path through savePath, so the whole file must still
     * validate for the flag to be written.
     */
    public synchronized void saveFancyNpcMigrationComplete() throws IOException {
        savePath("migrations.fancynpcs-stable-crate-id-capture", true);
    }

    /**
     * When nothing is migrated the file's own text is returned, so operator formatting passes
     * through unchanged. A missing file yields "{}\n" and no file is created.
     */
    public synchronized ValidatedConfig loadValidated() throws IOException {
        String source = readSource();
        LinkedHashMap<String, Object> root = parseRoot(source);
        // The legacy sound is replaced in memory before validation, so the sound check sees the
        // new name. If any other value is invalid, validateRoot throws and the migrated text is
        // never written.
        boolean migratedLegacySound = migrateLegacyTransformSound(root);
        validateRoot(root);
        if (!migratedLegacySound) {
            return new ValidatedConfig(source);
        }
        // The file is rewritten only after a migration, from the dumped map, so the returned
        // source is the dumper's output rather than the original text.
        String migratedSource = yaml.dump(root);
        writeAtomically(migratedSource);
        return new ValidatedConfig(migratedSource);
    }

    /**
     * Matches the exact string only. Any other value, including a lowercase or padded howl name,
     * is left for the sound check to judge. The result reports whether root was changed.
     */
    private boolean migrateLegacyTransformSound(Map<String, Object> root) throws IOException {
        Object configured = path(root, TRANSFORM_SOUND_PATH);
        if (!LEGACY_WOLF_HOWL.equals(configured)) {
            return false;
        }
        setPath(root, TRANSFORM_SOUND_PATH, SUPPORTED_WOLF_GROWL);
        return true;
    }

    /**
     * Only present keys are checked: settings and enchant groups that are absent or null are
     * skipped, so a sparse file passes and readers such as readCurrent supply defaults.
     */
    private void validateRoot(Map<String, Object> root) throws IOException {
        for (AdminConfigSetting setting : AdminConfigCatalog.settings()) {
            Object current = path(root, setting.configPath());
            if (current != null) {
                validateLoadedValue(setting, current);
            }
        }
        validateOptionalAfkCoordinates(root);
        validateTransformationRuntimeValues(root);
        validatePresentationValues(root);
        for (AdminToolEnchantGroup group : AdminConfigCatalog.enchantmentGroups()) {
            Object current = path(root, group.configPath());
            if (current != null) {
                validateLoadedEnchantments(current);
            }
        }
    }

    /** Returns a pre-mutation source snapshot without ever materializing YAML defaults. */
    public synchronized FileSnapshot snapshot() throws IOException {
        // Captures text without parsing, so a snapshot succeeds even when the current file would
        // fail to load. Restore, however, parses before writing.
        return Files.exists(configFile)
                ? new FileSnapshot(true, Files.readString(configFile, StandardCharsets.UTF_8))
                : new FileSnapshot(false, "");
    }

    /**
     * Restores a previously captured source. The captured text is written
     * directly, not a reparsed/dumped map; a missing-file snapshot deletes the file.
     */
    public synchronized void restore(FileSnapshot snapshot) throws IOException {
        Objects.requireNonNull(snapshot, "snapshot");
        if (snapshot.existed()) {
            // The parse result is discarded. This rejects text that fails to load or breaks the
            // key and nesting rules, but it does not run validateRoot, so a snapshot of a file
            // holding out-of-range values can still be put back.
            parseRoot(snapshot.source());
            writeAtomically(snapshot.source());
            return;
        }
        // A snapshot taken when no file existed deletes the current file, and does nothing if the
        // file is already gone.
        Files.deleteIfExists(configFile);
    }

    /** Reads a validated tool-enchant list without filling defaults or replacing malformed input. */
    public synchronized List<String> readEnchantments(AdminToolEnchantGroup group) throws IOException {
        requireClosedGroup(group);
        // A missing file or an absent path gives an empty list rather than the bundled default.
        Object current = path(loadRoot(), group.configPath());
        if (current == null) {
            return List.of();
        }
        // Entries come back normalized, not as written: " Minecraft:Efficiency : 5 " is returned
        // as "efficiency:5". Malformed data is reported as an IOException instead of being
        // repaired.
        if (current instanceof List<?> values) {
            ArrayList<String> strings = new ArrayList<>(values.size());
            for (Object value : values) {
                if (value instanceof String text) {
                    strings.add(text);
                } else {
                    throw new IOException("Tool enchantment config contains a non-text entry");
                }
            }
            try {
                return validateEnchantments(strings);
            } catch (IllegalArgumentException invalid) {
                throw new IOException("Tool enchantment config contains an invalid entry", invalid);
            }
        }
        throw new IOException("Tool enchantment config must be a list");
    }

    /**
     * Reloads the file on every call, so changes made to it outside this store since the last call
     * are kept. The whole tree is validated before anything is written.
     */
    private void savePath(String configPath, Object validated) throws IOException {
        LinkedHashMap<String, Object> root = loadRoot();
        setPath(root, configPath, validated);
        validateRoot(root);
        writeAtomically(yaml.dump(root));
    }

    /**
     * An absent path or an explicit YAML null yields the setting's default. A present value is
     * returned as loaded, without validation or conversion.
     */
    public synchronized Object readCurrent(AdminConfigSetting setting) throws IOException {
        Objects.requireNonNull(setting, "setting");
        Object current = path(loadRoot(), setting.configPath());
        return current == null ? setting.defaultConfigValue() : current;
    }

    /**
     * Boolean and integer settings require the exact boxed type, and the rest accept any Number.
     * The value's toString() is then run through the setting's own parser, which must give an
     * equal result. Example: Integer 7 becomes "7" and must parse back to something equal to
     * Integer 7, while a Long 7 is rejected by the type check.
     */
    private Object validateCandidate(AdminConfigSetting setting, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Config candidate cannot be null");
        }
        Object reparsed;
        if (setting.scalarType() == AdminConfigScalarType.BOOLEAN) {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("Boolean setting requires a Boolean candidate");
            }
            reparsed = setting.parseConfigValue(value.toString());
        } else if (setting.scalarType() == AdminConfigScalarType.INTEGER) {
            if (!(value instanceof Integer)) {
                throw new IllegalArgumentException("Integer setting requires an Integer candidate");
            }
            reparsed = setting.parseConfigValue(value.toString());
        } else {
            if (!(value instanceof Number number)) {
                throw new IllegalArgumentException("Decimal setting requires a finite numeric candidate");
            }
            // The returned value is discarded, so this call matters only for any exception it
            // throws for this number.
            ExactYamlNumber.fromNumber(number, setting.configPath());
            reparsed = setting.parseConfigValue(value.toString());
        }
        // equals also compares box types, so a decimal candidate of a different Number class than
        // the parser returns fails here even when the two are numerically equal.
        if (!reparsed.equals(value)) {
            throw new IllegalArgumentException("Config candidate was not produced by the setting parser");
        }
        return reparsed;
    }

    /**
     * Looks the group up by stableId and then requires full equality, so a group that is not equal
     * to the catalog entry for its id is rejected even though the id matches.
     */
    private void requireClosedGroup(AdminToolEnchantGroup group) {
        Objects.requireNonNull(group, "group");
        AdminToolEnchantGroup closed = AdminConfigCatalog.findEnchantmentGroup(group.stableId())
                .orElseThrow(() -> new IllegalArgumentException("Unknown canonical tool enchantment group"));
        if (!closed.equals(group)) {
            throw new IllegalArgumentException("Tool enchantment group does not match the closed catalog");
        }
    }

    /**
     * Each entry is trimmed and split at its last colon into key and level. The key is lowercased,
     * a "minecraft:" prefix is dropped and any other namespace is refused, and the output keeps
     * input order in canonical "key:level" form. The 128-entry and 128-character limits apply to
     * the raw input, before trimming.
     */
    private List<String> validateEnchantments(List<String> enchantments) {
        Objects.requireNonNull(enchantments, "enchantments");
        if (enchantments.size() > 128) {
            throw new IllegalArgumentException("Too many tool enchantments");
        }
        ArrayList<String> validated = new ArrayList<>(enchantments.size());
        HashSet<String> keys = new HashSet<>();
        for (String encoded : enchantments) {
            if (encoded == null || encoded.length() > 128) {
                throw new IllegalArgumentException("Invalid tool enchantment entry");
            }
            String value = encoded.trim();
            int separator = value.lastIndexOf(':');
            // separator < 1 rejects entries with no colon (-1) or an empty key (":5"), and the
            // second test rejects an empty level ("sharpness:").
            if (separator < 1 || separator == value.length() - 1) {
                throw new IllegalArgumentException("Tool enchantment must be key:level");
            }
            String key = value.substring(0, separator).trim().toLowerCase(Locale.ROOT);
            if (key.startsWith("minecraft:")) {
                key = key.substring("minecraft:".length());
            } else if (key.indexOf(':') >= 0) {
                throw new IllegalArgumentException("Only vanilla enchantment namespaces are allowed");
            }
            // Duplicates are detected after normalization, so "minecraft:sharpness:1" and
            // "SHARPNESS:2" clash on "sharpness".
            if (!key.matches("[a-z0-9._-]+") || !keys.add(key)) {
                throw new IllegalArgumentException("Tool enchantment key is invalid or duplicated");
            }
            int level;
            try {
                // Integer.parseInt accepts a leading sign, so "+5" passes as 5, while "-1" and "0"
                // are then rejected by the range check.
                level = Integer.parseInt(value.substring(separator + 1).trim());
            } catch (NumberFormatException invalid) {
                throw new IllegalArgumentException("Tool enchantment level is not a whole number", invalid);
            }
            if (level < 1 || level > 255) {
                throw new IllegalArgumentException("Tool enchantment level must be from 1 through 255");
            }
            validated.add(key + ":" + level);
        }
        // Returned as an unmodifiable copy.
        return List.copyOf(validated);
    }

    private LinkedHashMap<String, Object> loadRoot() throws IOException {
        return parseRoot(readSource());
    }

    private String readSource() throws IOException {
        // A missing file reads as an empty map document, so loaders behave as if the file held no
        // keys.
        return Files.exists(configFile) ? Files.readString(configFile, StandardCharsets.UTF_8) : "{}\n";
    }

    private LinkedHashMap<String, Object> parseRoot(String source) throws IOException {
        Object loaded;
        try {
            // SnakeYAML reports syntax errors and loader-limit breaches as runtime exceptions.
            // They are wrapped so callers deal with one checked type.
            loaded = yaml.load(source);
        } catch (RuntimeException failure) {
            throw new IOException("Current QuavaRen config is not valid safe YAML", failure);
        }
        // An empty document loads as null and is treated as an empty map.
        if (loaded == null) {
            return new LinkedHashMap<>();
        }
        if (loaded instanceof Map<?, ?> map) {
            try {
                ExactYamlSupport.requireTree(map, "QuavaRen config");
            } catch (CrateConfigException invalid) {
                throw new IOException("QuavaRen config exceeds the safe graph budget", invalid);
            }
            // Identity maps are used because aliases let one container appear at several places,
            // and identity, unlike equals, separates the same node from an equal copy.
            validateBukkitCompatibleMapKeys(map, new IdentityHashMap<>(), new IdentityHashMap<>(), 0);
            // Only the top level is copied into a LinkedHashMap. Nested maps stay as loaded until
            // setPath copies the ones on its route.
            return mutableStringMap(map);
        }
        throw new IOException("QuavaRen config root must be a map");
    }

    /**
     * Walks maps and lists depth-first, requiring every map key to be text without a dot, because
     * path and setPath split paths on "." and could never address such a key. active holds the
     * containers on the current recursion path, so meeting one of them again means a cycle.
     */
    private void validateBukkitCompatibleMapKeys(
            Object value,
            IdentityHashMap<Object, Boolean> active,
            IdentityHashMap<Object, Boolean> visited,
            int depth) throws IOException {
        if (!(value instanceof Map<?, ?>) && !(value instanceof List<?>)) {
            return;
        }
        if (depth > MAX_CONFIG_GRAPH_DEPTH) {
            throw new IOException("QuavaRen config nesting exceeds the safe limit");
        }
        if (active.put(value, Boolean.TRUE) != null) {
            throw new IOException("QuavaRen config cannot contain cyclic aliases");
        }
        // A container that already finished elsewhere is a shared alias, not a cycle. It is
        // dropped from active again and not walked a second time.
        if (visited.containsKey(value)) {
            active.remove(value);
            return;
        }
        try {
            if (value instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (!(entry.getKey() instanceof String key)) {
                        throw new IOException("QuavaRen config contains a non-text map key");
                    }
                    if (key.indexOf('.') >= 0) {
                        throw new IOException(
                                "QuavaRen config map keys cannot contain Bukkit's path separator");
                    }
                    validateBukkitCompatibleMapKeys(entry.getValue(), active, visited, depth + 1);
                }
            } else {
                for (Object child : (List<?>) value) {
                    validateBukkitCompatibleMapKeys(child, active, visited, depth + 1);
                }
            }
            // A container is marked visited only after all its children pass. The finally clause
            // removes it from active on both success and failure.
            visited.put(value, Boolean.TRUE);
        } finally {
            active.remove(value);
        }
    }

    /**
     * Boolean settings need a Boolean value. Numeric settings accept any Number and turn it into a
     * canonical decimal string before calling the setting's parser. An integer setting holding
     * 12.0 yields "12" while 12.5 fails toBigIntegerExact; decimal values are stripped of trailing
     * zeros, so 2.50 and 2.5 reach the parser in the same form. Runtime failures are rethrown as
     * an IOException naming the path.
     */
    private void validateLoadedValue(AdminConfigSetting setting, Object value) throws IOException {
        try {
        if (setting.scalarType() == AdminConfigScalarType.BOOLEAN) {
            if (value instanceof Boolean booleanValue) {
                setting.parseConfigValue(booleanValue.toString());
                return;
            }
            throw new IllegalArgumentException("Expected a boolean");
        }
        if (!(value instanceof Number number)) {
            throw new IllegalArgumentException("Expected a finite number");
        }
        BigDecimal decimal = ExactYamlNumber.fromNumber(number, setting.configPath());
        String canonical;
        if (setting.scalarType() == AdminConfigScalarType.INTEGER) {
            canonical = decimal.toBigIntegerExact().toString();
        } else {
            canonical = ExactYamlNumber.toPlainString(
                    decimal.stripTrailingZeros(), setting.configPath());
            // A "-0" rendering is passed to the parser as "0".
            if ("-0".equals(canonical)) {
                canonical = "0";
            }
        }
        setting.parseConfigValue(canonical);
        } catch (RuntimeException invalid) {
            throw new IOException("Invalid config value at " + setting.configPath(), invalid);
        }
    }

    /**
     * Runs only if at least one of the five keys is present. Missing ones are filled with "world",
     * 0, 0, 0 and a radius of 10 just to build an AfkZonePlacement, whose construction can reject
     * the combination; the built object is then discarded.
     */
    private void validateOptionalAfkCoordinates(Map<String, Object> root) throws IOException {
        Object world = path(root, "afk-zone.world");
        Object x = path(root, "afk-zone.x");
        Object y = path(root, "afk-zone.y");
        Object z = path(root, "afk-zone.z");
        Object radius = path(root, "afk-zone.radius");
        if (world == null && x == null && y == null && z == null && radius == null) {
            return;
        }
        try {
            String worldName = world == null ? "world" : requireText(world, "afk-zone.world");
            new AfkZonePlacement(
                    worldName,
                    x == null ? 0.0D : requireFiniteNumber(x, "afk-zone.x"),
                    y == null ? 0.0D : requireFiniteNumber(y, "afk-zone.y"),
                    z == null ? 0.0D : requireFiniteNumber(z, "afk-zone.z"),
                    radius == null ? 10.0D : requireFiniteNumber(radius, "afk-zone.radius"));
        } catch (IllegalArgumentException invalid) {
            throw new IOException("Invalid AFK zone placement", invalid);
        }
    }

    private void validateLoadedEnchantments(Object current) throws IOException {
        if (current instanceof List<?> values) {
            ArrayList<String> strings = new ArrayList<>(values.size());
            for (Object value : values) {
                if (value instanceof String text) {
                    strings.add(text);
                } else {
                    throw new IOException("Tool enchantment config contains a non-text entry");
                }
            }
            try {
                validateEnchantments(strings);
            } catch (IllegalArgumentException invalid) {
                throw new IOException("Tool enchantment config contains an invalid entry", invalid);
            }
            return;
        }
        throw new IOException("Tool enchantment config must be a list");
    }

    /**
     * Checks the transformation sound and particle names. It then checks the optional
     * periodic-sound list, which must be a list of at most 64 text entries, each a canonical name
     * that resolves as a Sound.
     */
    private void validateTransformationRuntimeValues(Map<String, Object> root) throws IOException {
        validateSound(root, TRANSFORM_SOUND_PATH);
        validateEnum(root, "wolf-transformation.cosmetics.particle-type", Particle.class);
        Object configuredSounds = path(root, "wolf-transformation.disguise.periodic-sounds.sounds");
        if (configuredSounds == null) {
            return;
        }
        if (!(configuredSounds instanceof List<?> sounds) || sounds.size() > 64) {
            throw new IOException("Periodic transformation sounds must be a bounded list");
        }
        for (Object configured : sounds) {
            if (!(configured instanceof String soundName)) {
                throw new IOException("Periodic transformation sound names must be text");
            }
            validateSoundText(soundName, "wolf-transformation.disguise.periodic-sounds.sounds");
        }
    }

    /**
     * Bounds the boss-bar title to 256 code points, and the six listed message paths and each
     * messages entry to 512. The messages map may hold at most 128 templates, and only its values
     * are checked because parseRoot already required text keys without dots.
     */
    private void validatePresentationValues(Map<String, Object> root) throws IOException {
        validateBoundedText(root, "afk-zone.boss-bar.title", MAX_BOSS_BAR_TITLE_CODE_POINTS);
        validateEnum(root, "afk-zone.boss-bar.color", BarColor.class);
        validateEnum(root, "afk-zone.boss-bar.style", BarStyle.class);
        for (String path : List.of(
                "afk-zone.action-bar-message",
                "afk-zone.action-bar-booster",
                "pvp-rewards.reward-message",
                "pvp-rewards.cooldown-message",
                "pvp-rewards.action-bar-message",
                "pvp-rewards.action-bar-booster")) {
            validateBoundedText(root, path, MAX_RUNTIME_TEMPLATE_CODE_POINTS);
        }
        Object configuredMessages = path(root, "messages");
        if (configuredMessages == null) {
            return;
        }
        if (!(configuredMessages instanceof Map<?, ?> messages)
                || messages.size() > MAX_MESSAGE_TEMPLATES) {
            throw new IOException("messages must be a bounded map of text templates");
        }
        for (Object template : messages.values()) {
            if (!(template instanceof String text)) {
                throw new IOException("messages contains a non-text template");
            }
            validateTemplateText(text, MAX_RUNTIME_TEMPLATE_CODE_POINTS, "messages");
        }
    }

    private void validateBoundedText(Map<String, Object> root, String configPath, int maximumCodePoints)
            throws IOException {
        Object configured = path(root, configPath);
        if (configured == null) {
            return;
        }
        if (!(configured instanceof String text)) {
            throw new IOException(configPath + " must be text");
        }
        validateTemplateText(text, maximumCodePoints, configPath);
    }

    /**
     * Length is counted in code points, so a character outside the Basic Multilingual Plane counts
     * once. Character.isISOControl also rejects tab and newline, so templates must be single-line.
     */
    private void validateTemplateText(String text, int maximumCodePoints, String configPath)
            throws IOException {
        if (text.codePointCount(0, text.length()) > maximumCodePoints
                || text.codePoints().anyMatch(Character::isISOControl)) {
            throw new IOException(configPath + " is too long or contains control characters");
        }
    }

    private void validateSound(Map<String, Object> root, String configPath) throws IOException {
        Object configured = path(root, configPath);
        if (configured == null) {
            return;
        }
        if (!(configured instanceof String text)) {
            throw new IOException(configPath + " must be a canonical Sound name");
        }
        validateSoundText(text, configPath);
    }

    /**
     * The name must be canonical before RuntimeValueOfNameResolver is asked whether it names a
     * Sound.
     */
    private void validateSoundText(String text, String configPath) throws IOException {
        requireCanonicalRuntimeName(text, configPath);
        if (!RuntimeValueOfNameResolver.resolves(Sound.class, text)) {
            throw new IOException(configPath + " contains an unknown runtime Sound");
        }
    }

    private <E extends Enum<E>> void validateEnum(
            Map<String, Object> root,
            String configPath,
            Class<E> enumType) throws IOException {
        Object configured = path(root, configPath);
        if (configured == null) {
            return;
        }
        if (!(configured instanceof String text)) {
            throw new IOException(configPath + " must be a canonical enum name");
        }
        validateEnumText(text, enumType, configPath);
    }

    private <E extends Enum<E>> void validateEnumText(
            String text,
            Class<E> enumType,
            String configPath) throws IOException {
        requireCanonicalRuntimeName(text, configPath);
        try {
            Enum.valueOf(enumType, text);
        } catch (IllegalArgumentException invalid) {
            throw new IOException(configPath + " contains an unknown runtime value", invalid);
        }
    }

    /**
     * Requires non-empty text of at most 128 chars that is already trimmed and uppercase under
     * Locale.ROOT. "ENTITY_WOLF_GROWL" passes, while "entity_wolf_growl" or a name with
     * surrounding spaces fails.
     */
    private void requireCanonicalRuntimeName(String text, String configPath) throws IOException {
        if (text.isEmpty() || text.length() > 128 || !text.equals(text.trim().toUpperCase(Locale.ROOT))) {
            throw new IOException(configPath + " must be canonical uppercase text");
        }
    }

    private String requireText(Object value, String path) {
        if (value instanceof String text) {
            return text;
        }
        throw new IllegalArgumentException(path + " must be text");
    }

    /**
     * The number goes through ExactYamlNumber.fromNumber and then to double. A value too large for
     * a double converts to infinity and is rejected.
     */
    private double requireFiniteNumber(Object value, String path) {
        if (value instanceof Number number) {
            double converted = ExactYamlNumber.fromNumber(number, path).doubleValue();
            if (!Double.isFinite(converted)) {
                throw new IllegalArgumentException(path + " must fit a finite runtime number");
            }
            return converted;
        }
        throw new IllegalArgumentException(path + " must be finite");
    }

    /**
     * Splits the dotted path, creating missing intermediate maps and replacing each existing one
     * with a LinkedHashMap copy put back into its parent. The write then lands in that copy, so
     * other references to the original map do not see it. A non-map on the route fails. Example:
     * "afk-zone.world" on an empty root creates "afk-zone" and puts "world" inside it.
     */
    private void setPath(Map<String, Object> root, String path, Object value) throws IOException {
        String[] segments = path.split("\\.");
        Map<String, Object> cursor = root;
        for (int index = 0; index < segments.length - 1; index++) {
            Object child = cursor.get(segments[index]);
            if (child == null) {
                LinkedHashMap<String, Object> created = new LinkedHashMap<>();
                cursor.put(segments[index], created);
                cursor = created;
                continue;
            }
            if (!(child instanceof Map<?, ?> childMap)) {
                throw new IOException("Config path crosses a non-map node: " + path);
            }
            LinkedHashMap<String, Object> mutable = mutableStringMap(childMap);
            cursor.put(segments[index], mutable);
            cursor = mutable;
        }
        cursor.put(segments[segments.length - 1], value);
    }

    /**
     * Returns null when a segment is missing, holds null, or a step lands on a non-map. Callers
     * therefore cannot tell an absent key from an explicit null or from a path that crosses a
     * scalar.
     */
    private Object path(Map<String, Object> root, String path) {
        Object cursor = root;
        for (String segment : path.split("\\.")) {
            if (!(cursor instanceof Map<?, ?> map)) {
                return null;
            }
            cursor = map.get(segment);
        }
        return cursor;
    }

    /**
     * Makes a shallow copy that keeps insertion order; the values are shared with the source map.
     */
    private LinkedHashMap<String, Object> mutableStringMap(Map<?, ?> source) throws IOException {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            if (!(entry.getKey() instanceof String key)) {
                throw new IOException("QuavaRen config contains a non-text map key");
            }
            result.put(key, entry.getValue());
        }
        return result;
    }

    /**
     * Hands the full text to the mover for this file, with the ".admin.tmp" suffix.
     */
    private void writeAtomically(String content) throws IOException {
        mover.writeAtomically(configFile, content, ".admin.tmp");
    }

    /**
     * Carries the config text returned by loadValidated; the record itself only enforces non-null.
     */
    public record ValidatedConfig(String source) {
        public ValidatedConfig {
            Objects.requireNonNull(source, "source");
        }
    }

    /**
     * Text snapshot of the admin-owned config file. The missing state is
     * distinct from an empty file so that an absent file is restored to
     * absentness, not persisted into a new {@code {}} document.
     */
    public record FileSnapshot(boolean existed, String source) {
        /**
         * A missing-file snapshot must carry empty source, which is what snapshot() supplies for
         * an absent file.
         */
        public FileSnapshot {
            Objects.requireNonNull(source, "source");
            if (!existed && !source.isEmpty()) {
                throw new IllegalArgumentException("A missing-file snapshot cannot contain source");
            }
        }
    }
}
