/*
 * Converts ITEM rewards between a nested map of reward fields, an ItemRewardDefinition and a
 * Bukkit ItemStack. toRewardFields writes the map in a fixed key order; fromRewardFields reads it
 * back, refusing unknown keys, wrong types and non-whole numbers. capture turns a held item's meta
 * into a definition and then into fields, refusing persistent data and container contents; build
 * goes from fields to definition to a new ItemStack, checking material, stack size and registry
 * keys. Most checks throw ItemRewardValidationException, while Material.valueOf and
 * ItemFlag.valueOf throw IllegalArgumentException for unknown names.
 */
package com.quavaren.libs.common.item;

import com.quavaren.rewards.ItemRewardDefinition;
import com.quavaren.rewards.ItemRewardEnchantment;
import com.quavaren.rewards.ItemRewardValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Converts ITEM rewards between stored reward fields and Bukkit item stacks.
 */
public final class ItemRewardCodec {
    /**
     * reward-id is accepted when reading but toRewardFields never writes it and fromRewardFields
     * never reads its value.
     */
    private static final Set<String> TOP_LEVEL_FIELDS =
            Set.of("reward-id", "type", "item-version", "item");
    /**
     * Every key the nested item map may carry; fromRewardFields rejects any other.
     */
    private static final Set<String> ITEM_FIELDS = Set.of(
            "material", "amount", "display-name-json", "lore-json", "enchantments",
            "trim-pattern", "trim-material", "item-flags", "custom-model-data");

    private ItemRewardCodec() {
    }

    public static Map<String, Object> toRewardFields(ItemRewardDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        // LinkedHashMap keeps insertion order, so the written key order never varies.
        LinkedHashMap<String, Object> item = new LinkedHashMap<>();
        item.put("material", definition.material());
        item.put("amount", definition.amount());
        // Empty optional fields are left out rather than written as null or empty lists;
        // fromRewardFields reads an absent key as empty.
        definition.displayNameJson().ifPresent(value -> item.put("display-name-json", value));
        if (!definition.loreJson().isEmpty()) {
            // A new ArrayList, so the map does not hold the definition's own lore list.
            item.put("lore-json", new ArrayList<>(definition.loreJson()));
        }
        if (!definition.enchantments().isEmpty()) {
            ArrayList<Map<String, Object>> enchantments = new ArrayList<>();
            for (ItemRewardEnchantment enchantment : definition.enchantments()) {
                // Each enchantment becomes a key/level map, the exact shape decodeEnchantments
                // accepts.
                enchantments.add(Map.of("key", enchantment.key(), "level", enchantment.level()));
            }
            item.put("enchantments", enchantments);
        }
        definition.trimPattern().ifPresent(value -> item.put("trim-pattern", value));
        definition.trimMaterial().ifPresent(value -> item.put("trim-material", value));
        if (!definition.itemFlags().isEmpty()) {
            // Sorted by name so equal flag sets write equally, e.g. HIDE_ENCHANTS and
            // HIDE_ATTRIBUTES are written as [HIDE_ATTRIBUTES, HIDE_ENCHANTS].
            item.put("item-flags", definition.itemFlags().stream().sorted().toList());
        }
        if (definition.customModelData().isPresent()) {
            item.put("custom-model-data", definition.customModelData().getAsInt());
        }

        LinkedHashMap<String, Object> reward = new LinkedHashMap<>();
        reward.put("type", "ITEM");
        // Version 1 is the only value fromRewardFields accepts.
        reward.put("item-version", 1);
        reward.put("item", item);
        return reward;
    }

    public static ItemRewardDefinition fromRewardFields(Map<String, ?> reward) {
        Objects.requireNonNull(reward, "reward");
        // Unknown top-level keys fail before any value is read.
        requireOnlyKeys(reward, TOP_LEVEL_FIELDS, "ITEM reward");
        // type must equal the string ITEM and item-version must be the whole number 1; a missing
        // item-version fails inside exactInt with its own message.
        if (!"ITEM".equals(reward.get("type")) || exactInt(reward.get("item-version"), "item-version") != 1) {
            throw new ItemRewardValidationException("Unsupported ITEM reward version");
        }
        // stringMap copies into a String-keyed map and fails on a non-map or a non-text key.
        Map<String, ?> item = stringMap(reward.get("item"), "item");
        requireOnlyKeys(item, ITEM_FIELDS, "ITEM data");

        // material and amount are required: text rejects null or blank, and exactInt rejects a
        // missing or fractional number.
        String material = text(item.get("material"), "material");
        int amount = exactInt(item.get("amount"), "amount");
        // A key present with a null value fails here, whereas a null lore-json or item-flags reads
        // as an empty list.
        Optional<String> display = optionalText(item, "display-name-json");
        List<String> lore = optionalStringList(item, "lore-json");
        List<ItemRewardEnchantment> enchantments =
                decodeEnchantments(item.get("enchantments"));
        Optional<String> trimPattern = optionalText(item, "trim-pattern");
        Optional<String> trimMaterial = optionalText(item, "trim-material");
        // LinkedHashSet keeps list order and drops repeated flag names.
        Set<String> flags = new LinkedHashSet<>(optionalStringList(item, "item-flags"));
        OptionalInt model = item.containsKey("custom-model-data")
                ? OptionalInt.of(exactInt(item.get("custom-model-data"), "custom-model-data"))
                : OptionalInt.empty();
        return new ItemRewardDefinition(material, amount, display, lore, enchantments,
                trimPattern, trimMaterial, flags, model);
    }

    /** Captures a whole item stack as reward fields, rejecting unsupported metadata. */
    public static Map<String, Object> capture(ItemStack source) {
        // Null, air or an empty stack are refused before any meta is read.
        if (source == null || source.getType().isAir() || source.getAmount() < 1) {
            throw new ItemRewardValidationException("Hold a real item in your main hand");
        }
        ItemMeta meta = source.getItemMeta();
        if (meta == null) {
            throw new ItemRewardValidationException("That item has no supported item metadata");
        }
        // Block-state and bundle meta can hold other items, so such items are refused below.
        boolean container = meta instanceof BlockStateMeta || meta instanceof BundleMeta;
        Set<String> persistentKeys = meta.getPersistentDataContainer().getKeys().stream()
                .map(NamespacedKey::toString)
                .collect(Collectors.toSet());
        // Any persistent data key at all, or container meta, aborts the capture.
        rejectUnsafeMetadata(persistentKeys, container);
        // Fully qualified because the rewards package has a class with the same simple name as
        // this one.
        com.quavaren.rewards.ItemRewardCodec.rejectUncopiedMetadata(meta);

        // Names and lore are kept as Gson component JSON, which build turns back into components
        // with the same serializer.
        Optional<String> display = meta.hasDisplayName() && meta.displayName() != null
                ? Optional.of(GsonComponentSerializer.gson().serialize(meta.displayName()))
                : Optional.empty();
        List<String> lore = new ArrayList<>();
        List<Component> components = meta.lore();
        if (components != null) {
            for (Component line : components) {
                lore.add(GsonComponentSerializer.gson().serialize(line));
            }
        }

        // Sorted by namespaced key string, e.g. minecraft:sharpness before minecraft:unbreaking,
        // so repeated captures list enchantments in the same order.
        List<ItemRewardEnchantment> enchantments = meta.getEnchants().entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().getKey().toString()))
                .map(entry -> new ItemRewardEnchantment(entry.getKey().getKey().toString(), entry.getValue()))
                .toList();
        Optional<String> trimPattern = Optional.empty();
        Optional<String> trimMaterial = Optional.empty();
        // Trim is read only from armor meta that has one, and pattern and material are stored
        // together.
        if (meta instanceof ArmorMeta armor && armor.hasTrim()) {
            ArmorTrim trim = armor.getTrim();
            if (trim != null) {
                trimPattern = Optional.of(trim.getPattern().getKey().toString());
                trimMaterial = Optional.of(trim.getMaterial().getKey().toString());
            }
        }
        // Flags are stored by enum name; toRewardFields later sorts them.
        Set<String> flags = meta.getItemFlags().stream().map(Enum::name)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        OptionalInt model = meta.hasCustomModelData()
                ? OptionalInt.of(meta.getCustomModelData()) : OptionalInt.empty();
        ItemRewardDefinition definition = new ItemRewardDefinition(source.getType().name(), source.getAmount(),
                display, lore, enchantments, trimPattern, trimMaterial, flags, model);
        // Going through toRewardFields gives captured items the same stored shape as configured
        // ones.
        return toRewardFields(definition);
    }

    public static ItemStack build(Map<String, ?> reward) {
        // Parsing first means every map check runs before any Bukkit object is made.
        ItemRewardDefinition definition = fromRewardFields(reward);
        Material material = Material.valueOf(definition.material());
        // Materials with no item form are refused.
        if (!material.isItem()) {
            throw new ItemRewardValidationException("Configured material is not an inventory item");
        }
        // The limit is read from the running server, e.g. amount 20 fails for a material whose
        // maximum stack is 16.
        if (definition.amount() > material.getMaxStackSize()) {
            throw new ItemRewardValidationException("Configured amount exceeds the live material stack limit");
        }
        ItemStack item = new ItemStack(material, definition.amount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            throw new ItemRewardValidationException("Item material has no supported metadata");
        }
        if (definition.displayNameJson().isPresent()) {
            meta.displayName(GsonComponentSerializer.gson().deserialize(definition.displayNameJson().orElseThrow()));
        }
        if (!definition.loreJson().isEmpty()) {
            meta.lore(definition.loreJson().stream()
                    .map(GsonComponentSerializer.gson()::deserialize)
                    .toList());
        }
        // Each key must parse, resolve in the enchantment registry, sit in the minecraft namespace
        // and be accepted by addEnchant; passing true there lets levels above the normal maximum
        // through.
        for (ItemRewardEnchantment configured : definition.enchantments()) {
            NamespacedKey key = NamespacedKey.fromString(configured.key());
            Enchantment enchantment = key == null ? null : Registry.ENCHANTMENT.get(key);
            if (enchantment == null || !"minecraft".equals(enchantment.getKey().getNamespace())
                    || !meta.addEnchant(enchantment, configured.level(), true)) {
                throw new ItemRewardValidationException(
                        "Unknown or rejected vanilla enchantment: " + configured.key());
            }
        }
        // A stored pattern needs a stored trim material; orElseThrow throws NoSuchElementException
        // when it is absent.
        if (definition.trimPattern().isPresent()) {
            if (!(meta instanceof ArmorMeta armor)) {
                throw new ItemRewardValidationException("Armor trim is configured on a non-armor item");
            }
            NamespacedKey patternKey = NamespacedKey.fromString(definition.trimPattern().orElseThrow());
            NamespacedKey materialKey = NamespacedKey.fromString(definition.trimMaterial().orElseThrow());
            TrimPattern pattern = patternKey == null ? null : Registry.TRIM_PATTERN.get(patternKey);
            TrimMaterial trimMaterial = materialKey == null ? null : Registry.TRIM_MATERIAL.get(materialKey);
            if (pattern == null || trimMaterial == null) {
                throw new ItemRewardValidationException("Unknown armor trim registry key");
            }
            // ArmorTrim takes the material first, then the pattern.
            armor.setTrim(new ArmorTrim(trimMaterial, pattern));
            meta = armor;
        }
        if (!definition.itemFlags().isEmpty()) {
            // ItemFlag.valueOf throws IllegalArgumentException for an unknown flag name.
            meta.addItemFlags(definition.itemFlags().stream()
                    .map(ItemFlag::valueOf)
                    .toArray(ItemFlag[]::new));
        }
        if (definition.customModelData().isPresent()) {
            meta.setCustomModelData(definition.customModelData().getAsInt());
        }
        // The finished meta must carry no persistent data, matching the capture rule, and
        // setItemMeta must accept it; either failure aborts.
        if (!meta.getPersistentDataContainer().isEmpty() || !item.setItemMeta(meta)) {
            throw new ItemRewardValidationException("Server rejected safe ITEM reward metadata");
        }
        return item;
    }

    /**
     * Persistent keys are checked before container meta, so an item with both gets the
     * persistent-data message; an empty collection with false passes.
     */
    public static void rejectUnsafeMetadata(Collection<String> persistentKeys, boolean containerMetadata) {
        Objects.requireNonNull(persistentKeys, "persistentKeys");
        if (!persistentKeys.isEmpty()) {
            throw new ItemRewardValidationException(
                    "Items with plugin persistent data cannot be copied; use the canonical Wolf tool picker");
        }
        if (containerMetadata) {
            throw new ItemRewardValidationException(
                    "Container/block-state item contents cannot be copied safely as a reward");
        }
    }

    /**
     * Absent means no enchantments; otherwise every element must be a map with only key and level,
     * key non-blank text and level a whole int.
     */
    private static List<ItemRewardEnchantment> decodeEnchantments(Object raw) {
        if (raw == null) {
            return List.of();
        }
        if (!(raw instanceof List<?> values)) {
            throw new ItemRewardValidationException("enchantments must be a list");
        }
        ArrayList<ItemRewardEnchantment> result = new ArrayList<>(values.size());
        for (Object value : values) {
            Map<String, ?> entry = stringMap(value, "enchantment");
            requireOnlyKeys(entry, Set.of("key", "level"), "enchantment");
            result.add(new ItemRewardEnchantment(
                    text(entry.get("key"), "enchantment key"),
                    exactInt(entry.get("level"), "enchantment level")));
        }
        return result;
    }

    /**
     * Presence decides: a key mapped to null fails in text instead of giving an empty result.
     */
    private static Optional<String> optionalText(Map<String, ?> map, String key) {
        return map.containsKey(key) ? Optional.of(text(map.get(key), key)) : Optional.empty();
    }

    /**
     * A null value counts as absent and gives an empty list; each element must be non-blank text.
     */
    private static List<String> optionalStringList(Map<String, ?> map, String key) {
        Object raw = map.get(key);
        if (raw == null) {
            return List.of();
        }
        if (!(raw instanceof List<?> values)) {
            throw new ItemRewardValidationException(key + " must be a list");
        }
        ArrayList<String> result = new ArrayList<>(values.size());
        for (Object value : values) {
            result.add(text(value, key));
        }
        return result;
    }

    /**
     * Accepts only a String holding at least one non-whitespace character; numbers and null fail.
     */
    private static String text(Object value, String field) {
        if (value instanceof String text && !text.isBlank()) {
            return text;
        }
        throw new ItemRewardValidationException(field + " must be non-blank text");
    }

    /**
     * Accepts any Number whose value is whole and in int range. E.g. 3.0 gives 3, 3.5 fails since
     * doubleValue differs from longValue 3, NaN fails the same way, and 3000000000L fails the
     * range test.
     */
    private static int exactInt(Object value, String field) {
        if (!(value instanceof Number number)) {
            throw new ItemRewardValidationException(field + " must be a whole number");
        }
        long integral = number.longValue();
        if (integral < Integer.MIN_VALUE || integral > Integer.MAX_VALUE
                || number.doubleValue() != integral) {
            throw new ItemRewardValidationException(field + " must be a bounded whole number");
        }
        return (int) integral;
    }

    /**
     * Copies entries in source order into a new String-keyed map; null values are kept, and a
     * non-String key fails.
     */
    private static Map<String, ?> stringMap(Object raw, String field) {
        if (!(raw instanceof Map<?, ?> map)) {
            throw new ItemRewardValidationException(field + " must be a map");
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getKey() instanceof String key)) {
                throw new ItemRewardValidationException(field + " contains a non-text key");
            }
            result.put(key, entry.getValue());
        }
        return result;
    }

    /**
     * Set difference of present keys minus allowed ones; missing allowed keys are not checked
     * here, and the message lists every extra key.
     */
    private static void requireOnlyKeys(Map<String, ?> map, Set<String> allowed, String field) {
        HashSet<String> unexpected = new HashSet<>(map.keySet());
        unexpected.removeAll(allowed);
        if (!unexpected.isEmpty()) {
            throw new ItemRewardValidationException(field + " contains unsupported fields: " + unexpected);
        }
    }
}
