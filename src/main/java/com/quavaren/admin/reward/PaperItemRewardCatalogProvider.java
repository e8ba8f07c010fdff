/*
 * Builds a sorted catalog of item rewards from the server's registries. A facts source supplies
 * raw facts about materials, enchantments and armor trim keys, and snapshot() validates those
 * facts and turns them into descriptors. The default source reads Paper's registries and every
 * Material constant, keeping only minecraft-namespace entries whose value resolves back to the
 * same key. Validation drops keys from other namespaces, throws ItemRewardValidationException on
 * malformed, repeated or inconsistent facts, and skips materials that cannot be given as plain
 * items. Sorted maps and sets fix the output order, so the same facts always produce the same
 * catalog.
 */
package com.quavaren.admin.reward;

import com.quavaren.rewards.ItemRewardValidationException;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Holds no state besides the facts source, so each snapshot() call reads and validates from
 * scratch and does not depend on earlier calls.
 */
public final class PaperItemRewardCatalogProvider {

    /**
     * Exact enum-style name: an uppercase letter followed by uppercase letters, digits or
     * underscores, so DIAMOND_SWORD matches while diamond_sword and 1ABC do not.
     */
    private static final String MATERIAL_PATTERN = "[A-Z][A-Z0-9_]*";

    private final FactsSource factsSource;

    /**
     * Only builds the live-registry source here; registries are first read when snapshot() is
     * called.
     */
    public PaperItemRewardCatalogProvider() {
        this(new PaperFactsSource());
    }

    /**
     * Package-private constructor that accepts any facts source, for example a fixed one; a null
     * source fails here rather than on the first snapshot.
     */
    PaperItemRewardCatalogProvider(FactsSource factsSource) {
        this.factsSource = Objects.requireNonNull(factsSource, "factsSource");
    }

    /**
     * Enchantments are validated before materials because material validation rejects any
     * applicable key that is missing from the validated enchantment map.
     */
    public ItemRewardCatalog snapshot() {
        RawCatalogFacts facts = Objects.requireNonNull(
                factsSource.read(),
                "factsSource.read()"
        );

        Map<String, ValidatedEnchantmentFact> enchantments =
                validateEnchantments(facts.enchantments());

        Map<String, ValidatedMaterialFact> materials =
                validateMaterials(facts.materials(), enchantments);

        // Admits only enchantments that at least one kept material can take, so a valid
        // enchantment that applies to no surviving item is left out of the catalog entirely.
        TreeSet<String> admittedEnchantmentKeys = new TreeSet<>();
        for (ValidatedMaterialFact material : materials.values()) {
            admittedEnchantmentKeys.addAll(
                    material.applicableEnchantmentKeys()
            );
        }

        Map<String, ItemRewardEnchantmentDescriptor> descriptors = new TreeMap<>();
        for (String key : admittedEnchantmentKeys) {
            // Never null, because validateMaterials already rejected applicable keys that are
            // missing from this map.
            ValidatedEnchantmentFact enchantment =
                    enchantments.get(key);

            // Conflicts are made symmetric across the admitted enchantments.
            TreeSet<String> normalizedConflicts = new TreeSet<>();
            for (String otherKey : admittedEnchantmentKeys) {
                if (key.equals(otherKey)) {
                    continue;
                }

                ValidatedEnchantmentFact other =
                        enchantments.get(otherKey);
                // Either direction is enough: if A lists B but B does not list A, A gets B and B
                // gets A. Conflicts with enchantments that were not admitted drop out, since only
                // admitted keys are visited.
                if (enchantment.directionalConflictKeys().contains(otherKey)
                        || other.directionalConflictKeys().contains(key)) {
                    normalizedConflicts.add(otherKey);
                }
            }

            descriptors.put(
                    key,
                    new ItemRewardEnchantmentDescriptor(
                            key,
                            enchantment.startLevel(),
                            enchantment.maxLevel(),
                            normalizedConflicts
                    )
            );
        }

        // Materials come out in name order because the validated map is a TreeMap.
        List<ItemRewardMaterialDescriptor> materialDescriptors =
                new ArrayList<>();
        for (ValidatedMaterialFact material : materials.values()) {
            ArrayList<ItemRewardEnchantmentDescriptor> applicable =
                    new ArrayList<>();
            for (String enchantmentKey : material.applicableEnchantmentKeys()) {
                // Always found, since admittedEnchantmentKeys is the union of these exact key
                // lists.
                applicable.add(descriptors.get(enchantmentKey));
            }

            materialDescriptors.add(
                    new ItemRewardMaterialDescriptor(
                            material.material(),
                            material.nativeMaxStack(),
                            material.armorTrimMeta(),
                            applicable
                    )
            );
        }

        // Trim keys are only namespace-filtered, deduplication-checked and sorted; they are not
        // tied to which materials accept armor trims.
        return new ItemRewardCatalog(
                materialDescriptors,
                sortedVanillaKeys(facts.trimPatternKeys(), "trim pattern"),
                sortedVanillaKeys(facts.trimMaterialKeys(), "trim material")
        );
    }

    /**
     * Returns vanilla enchantments keyed and sorted by key; entries from other namespaces are
     * skipped without error.
     */
    private static Map<String, ValidatedEnchantmentFact> validateEnchantments(
            List<RawEnchantmentFact> rawEnchantments
    ) {
        TreeMap<String, ValidatedEnchantmentFact> result = new TreeMap<>();

        for (RawEnchantmentFact raw : rawEnchantments) {
            Objects.requireNonNull(raw, "enchantment fact");

            String key = vanillaKeyOrNull(raw.key(), "enchantment key");
            if (key == null) {
                continue;
            }

            // For example start 1 and max 5 pass, while start 0, start 3 with max 2, or max 256
            // each throw.
            if (raw.startLevel() < 1
                    || raw.startLevel() > raw.maxLevel()
                    || raw.maxLevel() > 255) {
                throw invalid("Enchantment levels must satisfy 1 <= start <= max <= 255: "
                        + key);
            }

            TreeSet<String> conflicts = new TreeSet<>();
            // Conflict keys from other namespaces are skipped, so conflicts with non-vanilla
            // enchantments vanish from the result.
            for (String rawConflict : raw.directionalConflictKeys()) {
                String conflict =
                        vanillaKeyOrNull(rawConflict, "enchantment conflict key");
                if (conflict == null) {
                    continue;
                }

                if (key.equals(conflict)) {
                    throw invalid("An enchantment cannot conflict with itself: "
                            + key);
                }
                // The same vanilla conflict listed twice is an error rather than being merged.
                if (!conflicts.add(conflict)) {
                    throw invalid("Enchantment repeats conflict key: "
                            + key + " -> " + conflict);
                }
            }

            ValidatedEnchantmentFact validated =
                    new ValidatedEnchantmentFact(
                            key,
                            raw.startLevel(),
                            raw.maxLevel(),
                            List.copyOf(conflicts)
                    );
            // putIfAbsent returns the earlier entry when the key was already taken, which marks a
            // repeated enchantment.
            if (result.putIfAbsent(key, validated) != null) {
                throw invalid("Registry repeats vanilla enchantment: " + key);
            }
        }

        // Checked only after every key is collected, so a conflict may name an enchantment listed
        // later; a conflict naming an absent vanilla enchantment fails the whole snapshot.
        for (ValidatedEnchantmentFact enchantment : result.values()) {
            for (String conflict : enchantment.directionalConflictKeys()) {
                if (!result.containsKey(conflict)) {
                    throw invalid("Unknown vanilla enchantment conflict: "
                            + conflict);
                }
            }
        }

        return result;
    }

    /**
     * Runs in two passes: names and duplicates are checked across all facts first, then each
     * unique material is checked and filtered in name order.
     */
    private static Map<String, ValidatedMaterialFact> validateMaterials(
            List<RawMaterialFact> rawMaterials,
            Map<String, ValidatedEnchantmentFact> enchantments
    ) {
        TreeMap<String, RawMaterialFact> uniqueMaterials = new TreeMap<>();
        // Both checks cover every fact, including materials that the filter below later drops.
        for (RawMaterialFact raw : rawMaterials) {
            Objects.requireNonNull(raw, "material fact");

            if (!raw.material().matches(MATERIAL_PATTERN)) {
                throw invalid("Invalid exact material name: " + raw.material());
            }

            if (uniqueMaterials.putIfAbsent(raw.material(), raw) != null) {
                throw invalid("Registry repeats material: " + raw.material());
            }
        }

        TreeMap<String, ValidatedMaterialFact> result = new TreeMap<>();
        for (RawMaterialFact raw : uniqueMaterials.values()) {
            TreeSet<String> applicable = new TreeSet<>();
            // Applicable keys are checked before the filter, so an unknown or repeated key throws
            // even on a material that would be skipped.
            for (String rawKey : raw.applicableEnchantmentKeys()) {
                String key = vanillaKeyOrNull(rawKey, "applicable enchantment key");
                if (key == null) {
                    continue;
                }
                if (!enchantments.containsKey(key)) {
                    throw invalid("Material references unknown vanilla enchantment: "
                            + key);
                }
                if (!applicable.add(key)) {
                    throw invalid("Material repeats applicable enchantment: "
                            + raw.material() + " -> " + key);
                }
            }

            // Such materials are dropped without error; for example a stack size of 1 or 64 is
            // kept, while 0 or 65 is skipped.
            if (raw.legacy()
                    || raw.air()
                    || !raw.item()
                    || raw.nativeMaxStack() < 1
                    || raw.nativeMaxStack() > 64
                    || !raw.buildable()) {
                continue;
            }

            result.put(
                    raw.material(),
                    new ValidatedMaterialFact(
                            raw.material(),
                            raw.nativeMaxStack(),
                            raw.armorTrimMeta(),
                            List.copyOf(applicable)
                    )
            );
        }

        return result;
    }

    /**
     * Returns vanilla keys in sorted order as an immutable list; field names the key kind in error
     * messages.
     */
    private static List<String> sortedVanillaKeys(
            List<String> rawKeys,
            String field
    ) {
        TreeSet<String> result = new TreeSet<>();
        for (String rawKey : rawKeys) {
            String key = vanillaKeyOrNull(rawKey, field + " key");
            if (key == null) {
                continue;
            }
            if (!result.add(key)) {
                throw invalid("Registry repeats vanilla " + field + ": " + key);
            }
        }
        return List.copyOf(result);
    }

    // Returns the key if it is in the vanilla namespace, null for any other namespace.
    private static String vanillaKeyOrNull(String key, String field) {
        // A missing key is a validation failure, not a skip.
        if (key == null) {
            throw invalid("Missing " + field);
        }

        // Catches both a key with no colon (-1, as in "sharpness") and one starting with a colon
        // (0, as in ":sharpness").
        int separator = key.indexOf(':');
        if (separator <= 0) {
            throw invalid("Malformed registry " + field + ": " + key);
        }

        String namespace = key.substring(0, separator);
        // A differently cased vanilla namespace such as "Minecraft:sharpness" throws instead of
        // being treated as a foreign namespace and skipped.
        if (namespace.equalsIgnoreCase("minecraft")
                && !namespace.equals("minecraft")) {
            throw invalid("Vanilla namespace must be exact for " + field + ": "
                    + key);
        }
        // Callers treat null as "skip this entry".
        if (!namespace.equals("minecraft")) {
            return null;
        }

        // The full vanilla key passes through requireCanonicalKey before it is returned; other
        // namespaces never reach this call.
        ItemRewardEnchantmentDescriptor.requireCanonicalKey(key, field);
        return key;
    }

    /**
     * Returns the exception instead of throwing it, so call sites write throw invalid(...) and the
     * compiler sees that the branch ends.
     */
    private static ItemRewardValidationException invalid(String message) {
        return new ItemRewardValidationException(message);
    }

    /**
     * Generic over key and value types so it works for any registry. Keeps the input order, skips
     * non-minecraft keys, and throws IllegalStateException (not the validation exception) for null
     * keys, missing namespaces, missing values or a round-trip mismatch.
     */
    static <K, V> List<RegistryLink<K, V>> linkVanillaRegistryEntries(
            List<K> keys,
            Function<? super K, String> namespaceReader,
            Function<? super K, ? extends V> valueResolver,
            Function<? super V, ? extends K> reverseKeyResolver,
            String description
    ) {
        Objects.requireNonNull(keys, "keys");
        Objects.requireNonNull(namespaceReader, "namespaceReader");
        Objects.requireNonNull(valueResolver, "valueResolver");
        Objects.requireNonNull(reverseKeyResolver, "reverseKeyResolver");
        Objects.requireNonNull(description, "description");

        ArrayList<RegistryLink<K, V>> result = new ArrayList<>();
        for (K key : keys) {
            if (key == null) {
                throw new IllegalStateException(
                        description + " registry exposed a null key"
                );
            }

            String namespace = namespaceReader.apply(key);
            if (namespace == null) {
                throw new IllegalStateException(
                        description + " registry key has no namespace: " + key
                );
            }

            // The comparison is exact, and non-vanilla keys are skipped before any value lookup,
            // so their values are never resolved.
            if (!namespace.equals("minecraft")) {
                continue;
            }

            V value = valueResolver.apply(key);
            if (value == null) {
                throw new IllegalStateException(
                        "Missing " + description + " registry value for " + key
                );
            }

            // The value must map back to the same key it was looked up with.
            K reverseKey = reverseKeyResolver.apply(value);
            if (reverseKey == null) {
                throw new IllegalStateException(
                        "Missing " + description + " reverse key for " + key
                );
            }
            // Comparison uses equals, so the key type must implement value equality for matching
            // entries to pass.
            if (!key.equals(reverseKey)) {
                throw new IllegalStateException(
                        description + " registry key mismatch: " + key
                                + " != " + reverseKey
                );
            }

            result.add(new RegistryLink<>(key, value));
        }

        return List.copyOf(result);
    }

    /**
     * Supplies the raw facts that snapshot() validates; the result must not be null.
     */
    @FunctionalInterface
    interface FactsSource {
        RawCatalogFacts read();
    }

    /**
     * The compact constructor copies each list into an immutable one; List.copyOf throws
     * NullPointerException for a null list or a null element.
     */
    record RawCatalogFacts(
            List<RawMaterialFact> materials,
            List<RawEnchantmentFact> enchantments,
            List<String> trimPatternKeys,
            List<String> trimMaterialKeys
    ) {
        RawCatalogFacts {
            materials = List.copyOf(Objects.requireNonNull(materials, "materials"));
            enchantments =
                    List.copyOf(Objects.requireNonNull(enchantments, "enchantments"));
            trimPatternKeys = List.copyOf(Objects.requireNonNull(
                    trimPatternKeys,
                    "trimPatternKeys"
            ));
            trimMaterialKeys = List.copyOf(Objects.requireNonNull(
                    trimMaterialKeys,
                    "trimMaterialKeys"
            ));
        }
    }

    /**
     * buildable and armorTrimMeta reflect whether readMaterial could create an ItemStack of this
     * material with item meta, and whether that meta is ArmorMeta.
     */
    record RawMaterialFact(
            String material,
            boolean legacy,
            boolean air,
            boolean item,
            int nativeMaxStack,
            boolean buildable,
            boolean armorTrimMeta,
            List<String> applicableEnchantmentKeys
    ) {
        RawMaterialFact {
            Objects.requireNonNull(material, "material");
            applicableEnchantmentKeys = List.copyOf(
                    Objects.requireNonNull(
                            applicableEnchantmentKeys,
                            "applicableEnchantmentKeys"
                    )
            );
        }
    }

    /**
     * Conflicts are one-directional as read from the source; snapshot() makes them symmetric
     * later.
     */
    record RawEnchantmentFact(
            String key,
            int startLevel,
            int maxLevel,
            List<String> directionalConflictKeys
    ) {
        RawEnchantmentFact {
            Objects.requireNonNull(key, "key");
            directionalConflictKeys = List.copyOf(Objects.requireNonNull(
                    directionalConflictKeys,
                    "directionalConflictKeys"
            ));
        }
    }

    /**
     * Produced only by validateMaterials, with applicable keys unique, vanilla, known and sorted.
     */
    private record ValidatedMaterialFact(
            String material,
            int nativeMaxStack,
            boolean armorTrimMeta,
            List<String> applicableEnchantmentKeys
    ) {
    }

    /**
     * Produced only by validateEnchantments, with levels in 1..255 and conflict keys unique,
     * vanilla, not self and sorted.
     */
    private record ValidatedEnchantmentFact(
            String key,
            int startLevel,
            int maxLevel,
            List<String> directionalConflictKeys
    ) {
    }

    /**
     * Both parts are required non-null, so a linked entry always has a resolved value.
     */
    record RegistryLink<K, V>(K key, V value) {
        RegistryLink {
            Objects.requireNonNull(key, "key");
            Objects.requireNonNull(value, "value");
        }
    }

    /**
     * Reads facts from the live registries and Material enum; each read() call queries them again.
     */
    private static final class PaperFactsSource implements FactsSource {

        @Override
        public RawCatalogFacts read() {
            RegistryAccess access = RegistryAccess.registryAccess();

            Registry<Enchantment> enchantmentRegistry =
                    Objects.requireNonNull(
                            access.getRegistry(RegistryKey.ENCHANTMENT),
                            "enchantment registry"
                    );
            Registry<TrimPattern> trimPatternRegistry =
                    Objects.requireNonNull(
                            access.getRegistry(RegistryKey.TRIM_PATTERN),
                            "trim pattern registry"
                    );
            Registry<TrimMaterial> trimMaterialRegistry =
                    Objects.requireNonNull(
                            access.getRegistry(RegistryKey.TRIM_MATERIAL),
                            "trim material registry"
                    );

            List<RegistryLink<NamespacedKey, Enchantment>> linkedEnchantments =
                    linkedEnchantments(enchantmentRegistry);

            ArrayList<RawEnchantmentFact> enchantments =
                    new ArrayList<>();
            // Compares every pair of vanilla enchantments in both orders and skips
            // self-comparison; each entry records only the enchantments it reports conflicting
            // with.
            for (RegistryLink<NamespacedKey, Enchantment> linked : linkedEnchantments) {
                ArrayList<String> conflicts = new ArrayList<>();
                for (RegistryLink<NamespacedKey, Enchantment> other : linkedEnchantments) {
                    if (linked.key().equals(other.key())) {
                        continue;
                    }
                    if (linked.value().conflictsWith(other.value())) {
                        conflicts.add(other.key().toString());
                    }
                }

                enchantments.add(new RawEnchantmentFact(
                        linked.key().toString(),
                        linked.value().getStartLevel(),
                        linked.value().getMaxLevel(),
                        conflicts
                ));
            }

            ArrayList<RawMaterialFact> materials =
                    new ArrayList<>();
            // Every Material constant is read, including legacy and non-item ones; readMaterial
            // marks those as unbuildable so validation can drop them.
            for (Material material : Material.values()) {
                materials.add(readMaterial(material, linkedEnchantments));
            }

            return new RawCatalogFacts(
                    materials,
                    enchantments,
                    linkedKeys(trimPatternRegistry, "trim pattern"),
                    linkedKeys(trimMaterialRegistry, "trim material")
            );
        }

        /**
         * Links vanilla enchantment keys to their values through the registry, in registry
         * key-stream order.
         */
        private static List<RegistryLink<NamespacedKey, Enchantment>> linkedEnchantments(
                Registry<Enchantment> registry
        ) {
            return linkVanillaRegistryEntries(
                    registry.keyStream().toList(),
                    NamespacedKey::getNamespace,
                    key -> registry.get(key),
                    enchantment -> registry.getKey(enchantment),
                    "enchantment"
            );
        }

        /**
         * Returns the string form of each vanilla key in the registry after the same round-trip
         * check, in key-stream order.
         */
        private static <T extends Keyed> List<String> linkedKeys(
                Registry<T> registry,
                String description
        ) {
            ArrayList<String> result = new ArrayList<>();
            List<RegistryLink<NamespacedKey, T>> linked =
                    linkVanillaRegistryEntries(
                            registry.keyStream().toList(),
                            NamespacedKey::getNamespace,
                            key -> registry.get(key),
                            value -> registry.getKey(value),
                            description
                    );
            for (RegistryLink<NamespacedKey, T> entry : linked) {
                result.add(entry.key().toString());
            }
            return List.copyOf(result);
        }

        /**
         * Each early return marks the material unbuildable, without trim meta and with no
         * applicable enchantments.
         */
        private static RawMaterialFact readMaterial(
                Material material,
                List<RegistryLink<NamespacedKey, Enchantment>> enchantments
        ) {
            boolean legacy = material.isLegacy();
            boolean air = material.isAir();
            boolean item = material.isItem();
            int maxStack = material.getMaxStackSize();

            // Same checks as validateMaterials, so no ItemStack is created for materials that
            // would be dropped anyway.
            if (legacy
                    || air
                    || !item
                    || maxStack < 1
                    || maxStack > 64) {
                return new RawMaterialFact(
                        material.name(),
                        legacy,
                        air,
                        item,
                        maxStack,
                        false,
                        false,
                        List.of()
                );
            }

            ItemStack itemStack;
            try {
                // Only IllegalArgumentException is treated as an unbuildable material; other
                // exceptions from ItemStack.of propagate out of read().
                itemStack = ItemStack.of(material);
            } catch (IllegalArgumentException expectedUnbuildableMaterial) {
                return new RawMaterialFact(
                        material.name(),
                        legacy,
                        air,
                        item,
                        maxStack,
                        false,
                        false,
                        List.of()
                );
            }

            // A stack whose type differs from the requested material is also treated as
            // unbuildable.
            if (itemStack == null || itemStack.getType() != material) {
                return new RawMaterialFact(
                        material.name(),
                        legacy,
                        air,
                        item,
                        maxStack,
                        false,
                        false,
                        List.of()
                );
            }

            // Material without item meta counts as unbuildable.
            ItemMeta meta = itemStack.getItemMeta();
            if (meta == null) {
                return new RawMaterialFact(
                        material.name(),
                        legacy,
                        air,
                        item,
                        maxStack,
                        false,
                        false,
                        List.of()
                );
            }

            ArrayList<String> applicableEnchantments = new ArrayList<>();
            for (RegistryLink<NamespacedKey, Enchantment> enchantment : enchantments) {
                // Applicability is tested against a plain, unenchanted stack of the material, so
                // it does not account for enchantments already on an item.
                if (enchantment.value().canEnchantItem(itemStack)) {
                    applicableEnchantments.add(enchantment.key().toString());
                }
            }

            // Only this path sets buildable to true; the trim flag depends on the meta type of the
            // created stack.
            return new RawMaterialFact(
                    material.name(),
                    legacy,
                    air,
                    item,
                    maxStack,
                    true,
                    meta instanceof ArmorMeta,
                    applicableEnchantments
            );
        }

    }
}
