/*
 * Converts between a player's YAML text and PlayerData, keeping the whole parsed root so that keys
 * the plugin does not read are written back. decode parses with duplicate keys refused and
 * requires the stored uuid to match the requested one. It then reads each owned field, defaulting
 * missing ones, and turns any rejection from PlayerData into a PlayerDataFormatException. encode
 * starts from the root returned by decode, overwrites the owned keys with current values, and
 * dumps the result in block style with a two-space indent.
 */
package com.quavaren.data;

import com.quavaren.crates.ExactYamlSupport;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes a player's playerdata file:
 * uuid, fangs, keys {crate: count}, last-transform, booster {multiplier, end-time}.
 * Keys the plugin does not own are kept in the source root and written back unchanged.
 */
public final class PlayerDataCodec {
    private static final String UUID_KEY = "uuid";
    private static final String FANGS_KEY = "fangs";
    private static final String KEYS_KEY = "keys";
    private static final String LAST_TRANSFORM_KEY = "last-transform";
    private static final String BOOSTER_KEY = "booster";
    private static final String MULTIPLIER_KEY = "multiplier";
    private static final String END_TIME_KEY = "end-time";

    public PlayerDataCodec() {
    }

    DecodedPlayerData decode(UUID uuid, String source) {
        PlayerData data = new PlayerData(uuid);
        // Only the exact empty string stands for a new player: it gets defaults and an empty root,
        // and no uuid check is made.
        if (source.isEmpty()) {
            return new DecodedPlayerData(data, new LinkedHashMap<>());
        }
        LinkedHashMap<String, Object> root = parseRoot(uuid, source);
        try {
            // A missing, non-text or different uuid rejects the file. A malformed UUID string
            // makes UUID.fromString throw IllegalArgumentException, which the catch below reports
            // as invalid data.
            if (!(root.get(UUID_KEY) instanceof String storedId) || !uuid.equals(UUID.fromString(storedId))) {
                throw new PlayerDataFormatException("Player data file does not belong to " + uuid);
            }
            // A missing fangs key defaults to 0; a negative value passes intValue but setFangs
            // throws, and that becomes a format error.
            data.setFangs(intValue(root.getOrDefault(FANGS_KEY, 0), FANGS_KEY));
            Object keys = root.getOrDefault(KEYS_KEY, Map.of());
            if (!(keys instanceof Map<?, ?> keyMap)) {
                throw new PlayerDataFormatException("Player data '" + KEYS_KEY + "' must be a map");
            }
            for (Map.Entry<?, ?> entry : keyMap.entrySet()) {
                if (!(entry.getKey() instanceof String crateId)) {
                    throw new PlayerDataFormatException("Player data key IDs must be text");
                }
                // Each count goes through setKeys, so a negative count fails and a zero count is
                // dropped; error paths name the crate, as in "keys.gold".
                data.setKeys(crateId, intValue(entry.getValue(), KEYS_KEY + "." + crateId));
            }
            data.setLastTransform(longValue(root.getOrDefault(LAST_TRANSFORM_KEY, 0), LAST_TRANSFORM_KEY));
            Object booster = root.getOrDefault(BOOSTER_KEY, Map.of());
            if (!(booster instanceof Map<?, ?> boosterMap)) {
                throw new PlayerDataFormatException("Player data '" + BOOSTER_KEY + "' must be a map");
            }
            // A missing multiplier defaults to 1 and a missing end time to 0, which is the
            // no-booster pair. A key that is present with a null value reaches integer() and fails
            // as not a whole number.
            data.restoreBooster(
                intValue(boosterMap.containsKey(MULTIPLIER_KEY) ? boosterMap.get(MULTIPLIER_KEY) : 1,
                    BOOSTER_KEY + "." + MULTIPLIER_KEY),
                longValue(boosterMap.containsKey(END_TIME_KEY) ? boosterMap.get(END_TIME_KEY) : 0,
                    BOOSTER_KEY + "." + END_TIME_KEY));
        } catch (IllegalArgumentException invalid) {
            throw new PlayerDataFormatException("Invalid player data for " + uuid + ": " + invalid.getMessage(), invalid);
        }
        return new DecodedPlayerData(data, root);
    }

    String encode(PlayerData data, Map<String, Object> root) {
        // Copies the root so the caller's map is left untouched. Putting an existing key keeps its
        // position in a LinkedHashMap, so owned keys keep their place in the file and new ones are
        // appended.
        LinkedHashMap<String, Object> output = new LinkedHashMap<>(root);
        output.put(UUID_KEY, data.getUUID().toString());
        output.put(FANGS_KEY, data.getFangs());
        output.put(KEYS_KEY, new LinkedHashMap<>(data.getKeysSnapshot()));
        output.put(LAST_TRANSFORM_KEY, data.getLastTransform());
        LinkedHashMap<String, Object> booster = new LinkedHashMap<>();
        // The stored multiplier and end time are written even when the booster has expired.
        booster.put(MULTIPLIER_KEY, data.getStoredBoosterMultiplier());
        booster.put(END_TIME_KEY, data.getBoosterEndTime());
        output.put(BOOSTER_KEY, booster);
        return yaml().dump(output);
    }

    private LinkedHashMap<String, Object> parseRoot(UUID uuid, String source) {
        Object loaded;
        try {
            loaded = yaml().load(source);
            if (loaded instanceof Map<?, ?> map) {
                // Any RuntimeException from parsing or from the tree check becomes a
                // PlayerDataFormatException with the original as its cause.
                ExactYamlSupport.requireTree(map, "Player data");
            }
        } catch (RuntimeException failure) {
            throw new PlayerDataFormatException("Player data for " + uuid + " is not valid safe YAML", failure);
        }
        // A scalar or list root is rejected, and so is null, which a document with no content
        // loads as.
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new PlayerDataFormatException("Player data root for " + uuid + " must be a map");
        }
        LinkedHashMap<String, Object> root = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // A non-text top-level key, such as a bare number, is rejected rather than converted
            // to text.
            if (!(entry.getKey() instanceof String key)) {
                throw new PlayerDataFormatException("Player data for " + uuid + " contains a non-text key");
            }
            root.put(key, entry.getValue());
        }
        return root;
    }

    private static int intValue(Object value, String path) {
        try {
            // intValueExact throws beyond the int range, so fangs of 3000000000 is reported as out
            // of range.
            return integer(value, path).intValueExact();
        } catch (ArithmeticException outOfRange) {
            throw new PlayerDataFormatException("Player data '" + path + "' is out of range", outOfRange);
        }
    }

    private static long longValue(Object value, String path) {
        try {
            return integer(value, path).longValueExact();
        } catch (ArithmeticException outOfRange) {
            throw new PlayerDataFormatException("Player data '" + path + "' is out of range", outOfRange);
        }
    }

    private static BigInteger integer(Object value, String path) {
        // Only exact integer types are accepted, so 1.5 and the string "10" are both rejected.
        // Integer and Long are widened through longValue, and BigInteger covers values beyond
        // long.
        if (value instanceof Integer || value instanceof Long) {
            return BigInteger.valueOf(((Number) value).longValue());
        }
        if (value instanceof BigInteger integer) {
            return integer;
        }
        throw new PlayerDataFormatException("Player data '" + path + "' must be a whole number");
    }

    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        LoaderOptions loader = new LoaderOptions();
        // Refusing duplicate keys makes a file that lists fangs twice fail to load instead of
        // silently using one of the values.
        loader.setAllowDuplicateKeys(false);
        return ExactYamlSupport.create(dumper, loader);
    }
}
