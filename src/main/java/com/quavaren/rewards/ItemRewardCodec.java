/*
 * Converts a reward item between three forms: a held ItemStack, a typed ItemRewardDefinition, and
 * a nested string-keyed map with an outer reward level and an inner "item" level. capture checks
 * the held stack, reads its name, lore, enchantments, trim, flags and custom model data, and
 * returns the map through toRewardFields. build goes the other way: it parses the map with
 * fromRewardFields, creates a fresh stack and applies each field, checking again against the live
 * server registries. Enchantment and trim identities are accepted only when the registry maps a
 * value to a key and that key back to the same instance. ItemRewardSafetyRules makes the final
 * checks. All members are static and no mutable state is shared.
 */
package com.quavaren.rewards;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.math.BigDecimal;
import java.math.BigInteger;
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

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public final class ItemRewardCodec {
    /**
     * Keys allowed in the outer reward map. fromRewardFields accepts "reward-id", but
     * toRewardFields never writes it.
     */
    private static final Set<String> TOP_LEVEL_FIELDS = Set.of(
            "reward-id", "type", "item-version", "item");
    /**
     * Keys allowed in the nested "item" map. Any other key makes fromRewardFields throw before any
     * value is read.
     */
    private static final Set<String> ITEM_FIELDS = Set.of(
            "material", "amount", "display-name-json", "lore-json", "enchantments",
            "trim-pattern", "trim-material", "item-flags", "custom-model-data");

    private ItemRewardCodec() {
    }

    /**
     * Insertion order is kept at both levels. "material" and "amount" are always written. Every
     * other key appears only when its value is present or non-empty, so an empty lore list or flag
     * set leaves the key out rather than writing an empty list. The result has the form
     * {type=ITEM, item-version=1, item={material=..., amount=..., ...}}.
     */
    public static Map<String, Object> toRewardFields(ItemRewardDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        LinkedHashMap<String, Object> item = new LinkedHashMap<>();
        item.put("material", definition.material());
        item.put("amount", definition.amount());
        definition.displayNameJson().ifPresent(name -> item.put("display-name-json", name));
        if (!definition.loreJson().isEmpty()) item.put("lore-json", new ArrayList<>(definition.loreJson()));
        if (!definition.enchantments().isEmpty()) {
            ArrayList<Map<String, Object>> enchantments = new ArrayList<>();
            for (ItemRewardEnchantment enchantment : definition.enchantments()) {
                LinkedHashMap<String, Object> value = new LinkedHashMap<>();
                value.put("key", enchantment.key());
                value.put("level", enchantment.level());
                enchantments.add(value);
            }
            item.put("enchantments", enchantments);
        }
        definition.trimPattern().ifPresent(value -> item.put("trim-pattern", value));
        definition.trimMaterial().ifPresent(value -> item.put("trim-material", value));
        if (!definition.itemFlags().isEmpty()) {
            // Sorting gives one output order for the same set of flags. For example,
            // {HIDE_ENCHANTS, HIDE_ATTRIBUTES} is written as [HIDE_ATTRIBUTES, HIDE_ENCHANTS].
            item.put("item-flags", definition.itemFlags().stream().sorted().toList());
        }
        if (definition.customModelData().isPresent()) {
            item.put("custom-model-data", definition.customModelData().getAsInt());
        }
        LinkedHashMap<String, Object> reward = new LinkedHashMap<>();
        // The version written here must match the exact value 1 that fromRewardFields requires.
        reward.put("type", "ITEM"); reward.put("item-version", 1); reward.put("item", item);
        return reward;
    }

    /**
     * Unknown keys are refused at both levels, "type" must be exactly "ITEM", and "item-version"
     * must be exactly 1. An absent optional key becomes empty. A present key must hold a valid
     * value.
     */
    public static ItemRewardDefinition fromRewardFields(Map<String, ?> reward) {
        Objects.requireNonNull(reward, "reward");
        requireOnlyKeys(reward, TOP_LEVEL_FIELDS, "ITEM reward");
        // The key check runs first, so an unsupported field is reported ahead of a version
        // problem. A missing "type" is null and fails the equals test. A missing "item-version"
        // makes exactInt throw its whole-number message.
        if (!"ITEM".equals(reward.get("type")) || exactInt(reward.get("item-version"), "item-version") != 1) {
            throw new ItemRewardValidationException("Unsupported ITEM reward version");
        }
        Map<String, ?> item = stringMap(reward.get("item"), "item");
        requireOnlyKeys(item, ITEM_FIELDS, "ITEM data");
        String material = text(item.get("material"), "material");
        int amount = exactInt(item.get("amount"), "amount");
        // optionalText tests containsKey, so a key that is present with a null value fails as
        // blank text. optionalStringList uses get, so a null list counts as absent.
        Optional<String> name = optionalText(item, "display-name-json");
        List<String> lore = optionalStringList(item, "lore-json");
        List<ItemRewardEnchantment> enchantments = decodeEnchantments(item.get("enchantments"));
        Optional<String> trimPattern = optionalText(item, "trim-pattern");
        Optional<String> trimMaterial = optionalText(item, "trim-material");
        List<String> decodedFlags = optionalStringList(item, "item-flags");
        // The LinkedHashSet keeps list order while it finds duplicates. For example,
        // ["HIDE_DYE","HIDE_DYE"] gives a set of size 1 against a list of size 2, so the call
        // throws.
        Set<String> flags = new LinkedHashSet<>(decodedFlags);
        if (flags.size() != decodedFlags.size()) {
            throw new ItemRewardValidationException("item-flags contains duplicate entries");
        }
        // A "custom-model-data" key that is present but null still reaches exactInt and is
        // rejected.
        OptionalInt model = item.containsKey("custom-model-data")
                ? OptionalInt.of(exactInt(item.get("custom-model-data"), "custom-model-data"))
                : OptionalInt.empty();
        return new ItemRewardDefinition(material, amount, name, lore, enchantments,
                trimPattern, trimMaterial, flags, model);
    }

    public static Map<String, Object> capture(ItemStack source) {
        if (source == null) throw new ItemRewardValidationException("Hold a real item in your main hand");
        Material material = source.getType();
        // Legacy materials are checked before the air and item checks, so they get their own
        // message.
        if (material == null || material.isLegacy()) {
            throw new ItemRewardValidationException("Legacy item materials cannot be copied");
        }
        if (material.isAir() || !material.isItem() || source.getAmount() < 1) {
            throw new ItemRewardValidationException("Hold a real item in your main hand");
        }
        // The amount may not go past the material's own stack size. For example, 65 of a material
        // whose maximum is 64 is refused. A reported maximum below 1 is refused as well.
        int nativeMaximum = material.getMaxStackSize();
        if (nativeMaximum < 1 || source.getAmount() > nativeMaximum) {
            throw new ItemRewardValidationException(
                    "Held item amount exceeds its live native stack limit");
        }
        ItemMeta meta = source.getItemMeta();
        if (meta == null) {
            throw new ItemRewardValidationException("That item has no supported item metadata");
        }
        // Block-state and bundle metadata can carry contained items. This flag makes
        // rejectUnsafeMetadata refuse such items.
        boolean container = meta instanceof BlockStateMeta
                || meta instanceof BundleMeta;
        // Keys from the stack's and the meta's persistent data containers are merged as strings. A
        // single key of any kind is enough to reject the item.
        Set<String> persistentKeys = new HashSet<>(source.getPersistentDataContainer().getKeys().stream()
                .map(NamespacedKey::toString).collect(Collectors.toSet()));
        persistentKeys.addAll(meta.getPersistentDataContainer().getKeys().stream()
                .map(NamespacedKey::toString).collect(Collectors.toSet()));
        rejectUnsafeMetadata(persistentKeys, container);
        rejectUncopiedMetadata(meta);

        var registryAccess = RegistryAccess.registryAccess();
        // The display name is stored as Gson JSON only when the meta both reports a name and
        // returns a non-null component.
        Optional<String> display = meta.hasDisplayName() && meta.displayName() != null
                ? Optional.of(GsonComponentSerializer.gson().serialize(meta.displayName())) : Optional.empty();
        ArrayList<String> lore = new ArrayList<>();
        List<Component> components = meta.lore();
        if (components != null) for (Component line : components) {
            lore.add(GsonComponentSerializer.gson().serialize(line));
        }

        // Enchantments are resolved to exact vanilla keys and validated against this same stack,
        // then sorted by key string so the output order does not depend on map iteration order.
        List<ResolvedEnchantment> resolvedEnchantments = captureEnchantments(
                source, meta.getEnchants(), registryAccess.getRegistry(RegistryKey.ENCHANTMENT));
        List<ItemRewardEnchantment> enchantments = resolvedEnchantments.stream()
                .map(ResolvedEnchantment::configured)
                .sorted(Comparator.comparing(ItemRewardEnchantment::key)).toList();

        Optional<String> trimPattern = Optional.empty();
        Optional<String> trimMaterial = Optional.empty();
        // A trim is read only when hasTrim is true. Both parts must be minecraft-namespace
        // registry entries. validateTrim receives the captured keys as both the configured and the
        // resolved values, with the armor flag set to true.
        if (meta instanceof ArmorMeta armor && armor.hasTrim()) {
            ArmorTrim trim = armor.getTrim();
            if (trim == null) {
                throw new ItemRewardValidationException(
                        "Armor reports a trim without a complete trim value");
            }
            var patternRegistry = registryAccess.getRegistry(RegistryKey.TRIM_PATTERN);
            var materialRegistry = registryAccess.getRegistry(RegistryKey.TRIM_MATERIAL);
            trimPattern = exactCapturedRegistryKey(patternRegistry, trim.getPattern(), "armor trim pattern");
            trimMaterial = exactCapturedRegistryKey(
                    materialRegistry, trim.getMaterial(), "armor trim material");
            ItemRewardSafetyRules.validateTrim(new ItemRewardSafetyRules.TrimFact(
                    trimPattern, trimMaterial, trimPattern, trimMaterial, true));
        }
        // Enum names are stored here, and build turns them back into flags with ItemFlag.valueOf.
        Set<String> flags = meta.getItemFlags().stream().map(Enum::name)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // The component's four lists are passed to decodeCustomModelData, or null when there is no
        // component, which produces the optional integer. Colors are passed in here, but build
        // always writes an empty color list.
        boolean hasCustomModelData = meta.hasCustomModelDataComponent();
        ItemRewardSafetyRules.CustomModelDataShape customModelShape = null;
        if (hasCustomModelData) {
            CustomModelDataComponent component = meta.getCustomModelDataComponent();
            if (component == null) {
                throw new ItemRewardValidationException(
                        "Item reports custom model data without a component value");
            }
            customModelShape = new ItemRewardSafetyRules.CustomModelDataShape(
                    component.getFloats(), component.getFlags(),
                    component.getStrings(), component.getColors());
        }
        OptionalInt model = ItemRewardSafetyRules.decodeCustomModelData(
                hasCustomModelData, customModelShape);
        // capture ends in toRewardFields, so its map has exactly the layout that build and
        // fromRewardFields read.
        ItemRewardDefinition definition = new ItemRewardDefinition(
                material.name(), source.getAmount(), display, lore, enchantments,
                trimPattern, trimMaterial, flags, model);
        return toRewardFields(definition);
    }

    /**
     * Steps: parse the map, check the material and amount, create the stack, fill the meta field
     * by field, apply it, and confirm that no persistent data came along.
     */
    public static ItemStack build(Map<String, ?> reward) {
        ItemRewardDefinition definition = fromRewardFields(reward);
        // capture stores Material.name(), which valueOf maps back to the same constant.
        Material material = Material.valueOf(definition.material());
        if (material.isLegacy()) {
            throw new ItemRewardValidationException("Legacy item materials cannot be built");
        }
        if (material.isAir() || !material.isItem()) {
            throw new ItemRewardValidationException("Configured material is not an inventory item");
        }
        int nativeMaximum = material.getMaxStackSize();
        if (nativeMaximum < 1 || definition.amount() > nativeMaximum) {
            throw new ItemRewardValidationException(
                    "Configured amount exceeds the live material stack limit");
        }
        ItemStack item;
        try {
            item = ItemStack.of(material, definition.amount());
        } catch (IllegalArgumentException failure) {
            throw new ItemRewardValidationException(
                    "Configured item material could not be built", failure);
        }
        // Confirms that the server returned the requested type and amount exactly before any meta
        // is written.
        if (item == null || item.getType() != material
                || item.getAmount() != definition.amount()) {
            throw new ItemRewardValidationException(
                    "Server did not build the exact configured item stack");
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) throw new ItemRewardValidationException("Item material has no supported metadata");
        var registryAccess = RegistryAccess.registryAccess();

        // Uses the same Gson serializer that capture used, so the stored JSON turns back into
        // equal components.
        if (definition.displayNameJson().isPresent()) {
            meta.displayName(GsonComponentSerializer.gson().deserialize(definition.displayNameJson().orElseThrow()));
        }
        if (!definition.loreJson().isEmpty()) {
            meta.lore(definition.loreJson().stream().map(GsonComponentSerializer.gson()::deserialize).toList());
        }

        // Every enchantment is resolved and validated against the new stack before any is added.
        // addEnchant is called with level restrictions enforced, and a false return stops the
        // build.
        List<ResolvedEnchantment> enchantments = resolveConfiguredEnchantments(
                definition.enchantments(), item, registryAccess.getRegistry(RegistryKey.ENCHANTMENT));
        for (ResolvedEnchantment resolved : enchantments) {
            if (!meta.addEnchant(
                    Objects.requireNonNull(resolved.enchantment()), resolved.configured().level(), false)) {
                throw new ItemRewardValidationException(
                        "Server rejected safe native enchantment: "
                                + resolved.configured().key());
            }
        }
        // A trim is applied only when a pattern is stored. Each key is parsed and looked up, and
        // exactResolvedRegistryKey gives an empty value on any mismatch. validateTrim compares the
        // configured and resolved keys and learns whether the meta is armor before the cast to
        // ArmorMeta runs.
        if (definition.trimPattern().isPresent()) {
            NamespacedKey patternKey = NamespacedKey.fromString(
                    definition.trimPattern().orElseThrow());
            NamespacedKey materialKey = NamespacedKey.fromString(
                    definition.trimMaterial().orElseThrow());
            var patternRegistry = registryAccess.getRegistry(RegistryKey.TRIM_PATTERN);
            var materialRegistry = registryAccess.getRegistry(RegistryKey.TRIM_MATERIAL);
            TrimPattern pattern = patternKey == null ? null : patternRegistry.get(patternKey);
            TrimMaterial trimMaterial = materialKey == null ? null : materialRegistry.get(materialKey);
            Optional<String> resolvedPattern = exactResolvedRegistryKey(
                    patternRegistry, patternKey, pattern);
            Optional<String> resolvedMaterial = exactResolvedRegistryKey(
                    materialRegistry, materialKey, trimMaterial);
            ItemRewardSafetyRules.validateTrim(new ItemRewardSafetyRules.TrimFact(
                    definition.trimPattern(), definition.trimMaterial(),
                    resolvedPattern, resolvedMaterial, meta instanceof ArmorMeta));
            ((ArmorMeta) meta).setTrim(new ArmorTrim(trimMaterial, pattern));
        }
        if (!definition.itemFlags().isEmpty()) {
            meta.addItemFlags(definition.itemFlags().stream().map(ItemFlag::valueOf).toArray(ItemFlag[]::new));
        }
        // The integer is encoded to float, flag and string lists. Colors are always cleared, and
        // the changed component must be written back to the meta to take effect.
        if (definition.customModelData().isPresent()) {
            ItemRewardSafetyRules.CustomModelDataShape shape =
                    ItemRewardSafetyRules.encodeCustomModelData(definition.customModelData().getAsInt());
            CustomModelDataComponent component = meta.getCustomModelDataComponent();
            if (component == null) {
                throw new ItemRewardValidationException(
                        "Server did not provide fresh custom model data metadata");
            }
            component.setFloats(shape.floats());
            component.setFlags(shape.flags());
            component.setStrings(shape.strings());
            component.setColors(List.of());
            meta.setCustomModelDataComponent(component);
        }
        // Because of the short-circuit or, setItemMeta is never called when the meta already holds
        // persistent data. The stack's own container is checked again after the meta is applied.
        if (!meta.getPersistentDataContainer().isEmpty() || !item.setItemMeta(meta)) {
            throw new ItemRewardValidationException("Server rejected safe ITEM reward metadata");
        }
        if (!item.getPersistentDataContainer().isEmpty()) {
            throw new ItemRewardValidationException(
                    "Server attached persistent data to a safe ITEM reward");
        }
        return item;
    }

    /**
     * A key that cannot be parsed or is not registered gives a null enchantment and an empty
     * resolved key. These are passed on to validation rather than thrown here. The result is an
     * unmodifiable copy.
     */
    private static List<ResolvedEnchantment> resolveConfiguredEnchantments(
            List<ItemRewardEnchantment> configured,
            ItemStack target,
            Registry<Enchantment> registry) {
        ArrayList<ResolvedEnchantment> resolved = new ArrayList<>(configured.size());
        for (ItemRewardEnchantment enchantment : configured) {
            NamespacedKey requestedKey = NamespacedKey.fromString(enchantment.key());
            Enchantment value = requestedKey == null ? null : registry.get(requestedKey);
            resolved.add(new ResolvedEnchantment(
                    enchantment, value, exactResolvedRegistryKey(registry, requestedKey, value)));
        }
        validateResolvedEnchantments(resolved, target);
        return List.copyOf(resolved);
    }

    /**
     * Unlike the configured path, a non-vanilla or non-round-tripping enchantment throws at once,
     * so every entry that reaches validation has a key.
     */
    private static List<ResolvedEnchantment> captureEnchantments(
            ItemStack source,
            Map<Enchantment, Integer> captured,
            Registry<Enchantment> registry) {
        ArrayList<ResolvedEnchantment> resolved = new ArrayList<>(captured.size());
        for (Map.Entry<Enchantment, Integer> entry : captured.entrySet()) {
            Enchantment enchantment = Objects.requireNonNull(entry.getKey(), "enchantment");
            NamespacedKey key = registry.getKey(enchantment);
            if (key == null || !"minecraft".equals(key.getNamespace())
                    || registry.get(key) != enchantment) {
                throw new ItemRewardValidationException(
                        "Held item contains an unknown or custom enchantment identity");
            }
            ItemRewardEnchantment definition = new ItemRewardEnchantment(
                    key.toString(), Objects.requireNonNull(entry.getValue(), "enchantment level"));
            resolved.add(new ResolvedEnchantment(
                    definition, enchantment, Optional.of(key.toString())));
        }
        validateResolvedEnchantments(resolved, source);
        return List.copyOf(resolved);
    }

    /**
     * Builds one fact for each enchantment: its configured key, resolved key, level, start and
     * maximum levels (1 and 1 when unresolved), whether it fits the target, and the keys of the
     * other resolved enchantments it conflicts with. For example, if two resolved entries
     * conflict, each fact lists the other's key.
     */
    private static void validateResolvedEnchantments(
            List<ResolvedEnchantment> resolved, ItemStack target) {
        ArrayList<ItemRewardSafetyRules.EnchantmentFact> facts =
                new ArrayList<>(resolved.size());
        for (ResolvedEnchantment candidate : resolved) {
            Enchantment enchantment = candidate.enchantment();
            LinkedHashSet<String> conflicts = new LinkedHashSet<>();
            if (enchantment != null) {
                for (ResolvedEnchantment other : resolved) {
                    if (other == candidate || other.enchantment() == null) continue;
                    if (enchantment.conflictsWith(other.enchantment())) {
                        conflicts.add(other.configured().key());
                    }
                }
            }
            facts.add(new ItemRewardSafetyRules.EnchantmentFact(
                    candidate.configured().key(),
                    candidate.resolvedKey(),
                    candidate.configured().level(),
                    enchantment == null ? 1 : enchantment.getStartLevel(),
                    enchantment == null ? 1 : enchantment.getMaxLevel(),
                    enchantment != null && enchantment.canEnchantItem(target),
                    conflicts));
        }
        ItemRewardSafetyRules.validateEnchantments(facts);
    }

    /**
     * Returns a key only when the registry maps the value to exactly the requested key and that
     * key back to the same instance. For example, a request for "minecraft:sharpness" that
     * resolves cleanly gives Optional.of("minecraft:sharpness"). A null or any mismatch gives
     * empty.
     */
    private static <T extends Keyed> Optional<String> exactResolvedRegistryKey(
            Registry<T> registry,
            NamespacedKey requestedKey,
            T value) {
        if (requestedKey == null || value == null) return Optional.empty();
        NamespacedKey resolvedKey = registry.getKey(value);
        if (resolvedKey == null || !resolvedKey.equals(requestedKey)
                || registry.get(resolvedKey) != value) return Optional.empty();
        return Optional.of(resolvedKey.toString());
    }

    /**
     * The capture counterpart throws instead of returning empty, and it also requires the
     * minecraft namespace.
     */
    private static <T extends Keyed> Optional<String> exactCapturedRegistryKey(
            Registry<T> registry, T value, String field) {
        if (value == null) {
            throw new ItemRewardValidationException("Missing " + field + " registry value");
        }
        NamespacedKey key = registry.getKey(value);
        if (key == null || !"minecraft".equals(key.getNamespace())
                || registry.get(key) != value) {
            throw new ItemRewardValidationException(
                    "Held item contains an unknown or custom " + field + " identity");
        }
        return Optional.of(key.toString());
    }

    /**
     * The persistent-data check runs first, so an item that fails both checks reports persistent
     * data.
     */
    public static void rejectUnsafeMetadata(Collection<String> persistentKeys, boolean containerMetadata) {
        Objects.requireNonNull(persistentKeys, "persistentKeys");
        if (!persistentKeys.isEmpty()) {
            throw new ItemRewardValidationException("Items with plugin persistent data cannot be copied; use the canonical Wolf tool picker");
        }
        if (containerMetadata) {
            throw new ItemRewardValidationException("Container/block-state item contents cannot be copied safely as a reward");
        }
    }

    /** Refuses item data that an ITEM reward does not keep, so a copy is never a plainer item than the one held. */
    public static void rejectUncopiedMetadata(ItemMeta meta) {
        // Because && binds tighter than ||, each instanceof pattern is tested only with its own
        // condition. A leather item is refused when its color differs from the factory default,
        // and a damageable item when it has any damage.
        if (meta instanceof PotionMeta potion && (potion.hasBasePotionType() || potion.hasCustomEffects())
                || meta instanceof EnchantmentStorageMeta book && book.hasStoredEnchants()
                || meta instanceof LeatherArmorMeta leather
                        && !leather.getColor().equals(Bukkit.getItemFactory().getDefaultLeatherColor())
                || meta instanceof Damageable damageable && damageable.hasDamage()
                || meta.hasAttributeModifiers()) {
            throw new ItemRewardValidationException(
                    "Potion contents, stored enchantments, dye, damage and attributes cannot be copied as a reward");
        }
    }

    /**
     * An absent list gives an empty result. Each element must be a map with only "key" and
     * "level". The level is not range-checked here.
     */
    private static List<ItemRewardEnchantment> decodeEnchantments(Object raw) {
        if (raw == null) return List.of();
        if (!(raw instanceof List<?> values)) throw new ItemRewardValidationException("enchantments must be a list");
        ArrayList<ItemRewardEnchantment> result = new ArrayList<>(values.size());
        for (Object value : values) {
            Map<String, ?> map = stringMap(value, "enchantment");
            requireOnlyKeys(map, Set.of("key", "level"), "enchantment");
            result.add(new ItemRewardEnchantment(text(map.get("key"), "enchantment key"),
                    exactInt(map.get("level"), "enchantment level")));
        }
        return result;
    }

    /**
     * Presence decides the result, so a key holding null or blank text throws instead of counting
     * as absent.
     */
    private static Optional<String> optionalText(Map<String, ?> map, String key) {
        return map.containsKey(key) ? Optional.of(text(map.get(key), key)) : Optional.empty();
    }

    /**
     * An absent or null value gives an empty list, and so does an explicit []. Each element must
     * be non-blank text.
     */
    private static List<String> optionalStringList(Map<String, ?> map, String key) {
        Object raw = map.get(key);
        if (raw == null) return List.of();
        if (!(raw instanceof List<?> values)) throw new ItemRewardValidationException(key + " must be a list");
        ArrayList<String> result = new ArrayList<>(values.size());
        for (Object value : values) result.add(text(value, key));
        return result;
    }

    /**
     * Whitespace-only text such as "  " counts as blank and is rejected, as is any value that is
     * not a String.
     */
    private static String text(Object value, String field) {
        if (value instanceof String text && !text.isBlank()) return text;
        throw new ItemRewardValidationException(field + " must be non-blank text");
    }

    /**
     * Only Byte, Short, Integer, Long and the exact classes BigInteger and BigDecimal are
     * accepted. A Double such as 2.0 reaches the last throw. A Long of 3000000000 or a BigDecimal
     * of 2.5 raises ArithmeticException and gets the "bounded" message, while a BigDecimal of 2.0
     * gives 2.
     */
    private static int exactInt(Object value, String field) {
        if (!(value instanceof Number number)) throw new ItemRewardValidationException(field + " must be a whole number");
        try {
            if (number instanceof Byte || number instanceof Short || number instanceof Integer) return number.intValue();
            if (number instanceof Long longValue) return Math.toIntExact(longValue);
            if (number.getClass() == BigInteger.class) return ((BigInteger) number).intValueExact();
            if (number.getClass() == BigDecimal.class) return ((BigDecimal) number).intValueExact();
        } catch (ArithmeticException ignored) {
            throw new ItemRewardValidationException(field + " must be a bounded whole number");
        }
        throw new ItemRewardValidationException(field + " must use an exact whole-number representation");
    }

    /**
     * Copies the entries into a new LinkedHashMap in the same order and rejects any non-String
     * key. Values are not checked. A null raw value fails the instanceof test and reports "must be
     * a map".
     */
    private static Map<String, ?> stringMap(Object raw, String field) {
        if (!(raw instanceof Map<?, ?> map)) throw new ItemRewardValidationException(field + " must be a map");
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
     * Takes the set difference of the map's keys and the allowed keys, and the message lists every
     * offending key.
     */
    private static void requireOnlyKeys(Map<String, ?> map, Set<String> allowed, String field) {
        HashSet<String> unexpected = new HashSet<>(map.keySet());
        unexpected.removeAll(allowed);
        if (!unexpected.isEmpty()) {
            throw new ItemRewardValidationException(field + " contains unsupported fields: " + unexpected);
        }
    }

    /**
     * Pairs a configured entry with its registry enchantment, which is null when the lookup
     * failed, and with the exact key, which is empty when it did not match exactly.
     */
    private record ResolvedEnchantment(
            ItemRewardEnchantment configured,
            Enchantment enchantment,
            Optional<String> resolvedKey) {
    }
}
