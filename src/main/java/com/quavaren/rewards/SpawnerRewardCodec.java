/*
 * Converts spawner reward definitions to and from a plain string-keyed map, and builds one from a
 * held spawner item. encode always writes version 2 and no reward-id. decode checks the type, the
 * version, and that no key lies outside that version's field set, then rebuilds the definition,
 * whose constructor enforces the living-entity rule. capture reads the spawned type from the
 * item's block state and returns the result of encode.
 */
package com.quavaren.rewards;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** Persisted map form for the typed SPAWNER reward family. */
public final class SpawnerRewardCodec {
    public static final String TYPE = "SPAWNER";
    public static final int VERSION = 2;
    /**
     * reward-id is allowed on decode, but encode never writes it and decode never reads it.
     */
    private static final Set<String> VERSION_ONE_FIELDS =
        Set.of("reward-id", "type", "spawner-version", "entity-type");
    private static final Set<String> VERSION_TWO_FIELDS =
        Set.of("reward-id", "type", "spawner-version", "entity-type", "spawn-rule");

    private SpawnerRewardCodec() {
    }

    public static Map<String, Object> encode(SpawnerRewardDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        // LinkedHashMap keeps insertion order, so the persisted keys appear as type, version,
        // entity and rule.
        LinkedHashMap<String, Object> encoded = new LinkedHashMap<>();
        encoded.put("type", TYPE);
        encoded.put("spawner-version", VERSION);
        encoded.put("entity-type", definition.entityType().name());
        encoded.put("spawn-rule", definition.spawnRule().name());
        return encoded;
    }

    /**
     * Accepts the version 1 schema (implicit full-light rule) and the current version 2 schema.
     */
    public static SpawnerRewardDefinition decode(Map<String, ?> reward) {
        Objects.requireNonNull(reward, "reward");
        if (!TYPE.equals(reward.get("type"))) {
            throw new IllegalArgumentException("Reward is not a typed spawner");
        }
        int version = exactInteger(reward.get("spawner-version"), "spawner-version");
        Set<String> allowed = switch (version) {
            case 1 -> VERSION_ONE_FIELDS;
            // VERSION is a compile-time constant, so it can label a case. Only versions 1 and 2
            // are accepted.
            case VERSION -> VERSION_TWO_FIELDS;
            default -> throw new IllegalArgumentException("Unsupported spawner reward version");
        };
        // Only extra keys are rejected here; missing keys pass. A version 1 map carrying
        // spawn-rule fails this check.
        if (!allowed.containsAll(reward.keySet())) {
            throw new IllegalArgumentException("Spawner reward contains unsupported fields");
        }
        // Version 1 maps have no rule field, so they keep this FULL_LIGHT default.
        SpawnerSpawnRule rule = SpawnerSpawnRule.FULL_LIGHT;
        if (version == VERSION) {
            if (!(reward.get("spawn-rule") instanceof String text)) {
                throw new IllegalArgumentException("spawn-rule must be canonical text");
            }
            try {
                // valueOf is case-sensitive, so rule text must match the constant exactly, unlike
                // entity-type, which is upper-cased first.
                rule = SpawnerSpawnRule.valueOf(text);
            } catch (IllegalArgumentException exception) {
                throw new IllegalArgumentException("Unknown spawner spawn rule: " + text, exception);
            }
        }
        Object rawType = reward.get("entity-type");
        if (!(rawType instanceof String text) || text.isBlank()) {
            throw new IllegalArgumentException("entity-type must be non-blank text");
        }
        try {
            // Unknown names from valueOf and non-living types rejected by the record constructor
            // both throw IllegalArgumentException, so both are rewrapped below with the offending
            // text.
            return new SpawnerRewardDefinition(
                EntityType.valueOf(text.toUpperCase(Locale.ROOT)),
                rule
            );
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Unknown or invalid spawner entity type: " + text, exception);
        }
    }

    /** Captures only an exact creature-spawner stack, never arbitrary BlockState metadata. */
    public static Map<String, Object> capture(ItemStack source) {
        // A stack of two or more spawners is refused, as well as a missing or non-spawner item.
        if (source == null
            || source.getType() != Material.SPAWNER
            || source.getAmount() != 1
        ) {
            throw new IllegalArgumentException("Hold exactly one typed creature spawner in your main hand");
        }
        ItemMeta meta = source.getItemMeta();
        if (meta instanceof BlockStateMeta blockMeta
            && blockMeta.getBlockState() instanceof CreatureSpawner spawner
            && spawner.getSpawnedType() != null
        ) {
            // This uses the one-argument constructor, so a captured reward always gets FULL_LIGHT.
            return encode(new SpawnerRewardDefinition(spawner.getSpawnedType()));
        }
        throw new IllegalArgumentException("That item does not contain creature spawner state");
    }

    private static int exactInteger(Object value, String field) {
        if (!(value instanceof Number number)) {
            throw new IllegalArgumentException(field + " must be a whole number");
        }
        // Example: 3.0 passes; 2.5 fails because its double value differs from the truncated long
        // 2; 3000000000 fails the int range test.
        long longValue = number.longValue();
        if (longValue < Integer.MIN_VALUE
            || longValue > Integer.MAX_VALUE
            || number.doubleValue() != longValue
        ) {
            throw new IllegalArgumentException(field + " must be a bounded whole number");
        }
        return (int) longValue;
    }
}
