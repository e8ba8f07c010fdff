/*
 * Validates an item reward's settings inside the canonical constructor, so a record is built only
 * from values that passed every check. Checks run in a fixed order: material, amount, name and
 * lore JSON, enchantments, trim keys, item flags, then custom model data. Each collection is
 * replaced by an unmodifiable copy before the fields are assigned, so later edits to the caller's
 * list or set do not reach the record. Every rejection is an ItemRewardValidationException, which
 * wraps the underlying parse or lookup error where there is one.
 */
package com.quavaren.rewards;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;

public record ItemRewardDefinition(
        String material,
        int amount,
        Optional<String> displayNameJson,
        List<String> loreJson,
        List<ItemRewardEnchantment> enchantments,
        Optional<String> trimPattern,
        Optional<String> trimMaterial,
        Set<String> itemFlags,
        OptionalInt customModelData
) {
    /**
     * JSON length is counted in Java chars of each string, not in bytes.
     */
    private static final int MAX_COMPONENT_JSON = 8192;
    private static final int MAX_LORE_LINES = 64;
    private static final int MAX_ENCHANTMENTS = 64;
    private static final int MAX_PORTABLE_AMOUNT = 64;
    /**
     * 2^24, the top of the range in which every nonnegative integer is exactly representable as a
     * float; ItemRewardSafetyRules uses the same bound.
     */
    private static final int MAX_V1_CUSTOM_MODEL_DATA = 16777216;
    private static final int MAX_MINECRAFT_KEY_LENGTH = 256;

    public ItemRewardDefinition(
            String material,
            int amount,
            Optional<String> displayNameJson,
            List<String> loreJson,
            List<ItemRewardEnchantment> enchantments,
            Optional<String> trimPattern,
            Optional<String> trimMaterial,
            Set<String> itemFlags,
            OptionalInt customModelData
    ) {
        Material parsedMaterial;
        // valueOf needs the exact enum constant name, so "diamond_sword" fails while
        // "DIAMOND_SWORD" passes; a null material's NullPointerException is also a
        // RuntimeException, so it is reported as an unknown material too.
        try {
            parsedMaterial = Material.valueOf(Objects.requireNonNull(material, "material"));
        } catch (RuntimeException cause) {
            throw new ItemRewardValidationException("Unknown item reward material", cause);
        }
        // Rejects legacy constants, materials that are not items, and all three kinds of air, none
        // of which makes a usable stack.
        if (parsedMaterial.isLegacy()
                || !parsedMaterial.isItem()
                || parsedMaterial == Material.AIR
                || parsedMaterial == Material.CAVE_AIR
                || parsedMaterial == Material.VOID_AIR) {
            throw new ItemRewardValidationException("Item reward material must be a real inventory item");
        }
        // The range is 1 through 64 inclusive (0 and 65 throw), and it does not depend on the
        // material's own maximum stack size.
        if (amount < 1 || amount > MAX_PORTABLE_AMOUNT) {
            throw new ItemRewardValidationException("Item reward amount exceeds the portable stack limit");
        }
        // Parameters are reassigned to their checked or copied forms, so the assignments at the
        // end store those forms and not the caller's originals.
        displayNameJson = Objects.requireNonNull(displayNameJson, "displayNameJson");
        displayNameJson.ifPresent(ItemRewardDefinition::validateComponentJson);
        // Copying first means the size and content checks run on the same snapshot that is stored.
        loreJson = List.copyOf(Objects.requireNonNull(loreJson, "loreJson"));
        if (loreJson.size() > MAX_LORE_LINES) {
            throw new ItemRewardValidationException("Item reward lore has too many lines");
        }
        loreJson.forEach(ItemRewardDefinition::validateComponentJson);

        enchantments = List.copyOf(Objects.requireNonNull(enchantments, "enchantments"));
        if (enchantments.size() > MAX_ENCHANTMENTS) {
            throw new ItemRewardValidationException("Item reward has too many enchantments");
        }
        // Duplicates are matched by key alone, so two "minecraft:sharpness" entries at levels 1
        // and 5 still throw; each key's format was already checked by the ItemRewardEnchantment
        // constructor.
        HashSet<String> enchantmentKeys = new HashSet<>();
        for (ItemRewardEnchantment enchantment : enchantments) {
            Objects.requireNonNull(enchantment, "enchantment");
            if (!enchantmentKeys.add(enchantment.key())) {
                throw new ItemRewardValidationException("Item reward repeats an enchantment key");
            }
        }

        // Each trim key is checked on its own first; then the pair rule requires both or neither,
        // so a pattern without a material throws.
        trimPattern = validatedMinecraftKey(trimPattern, "trim pattern");
        trimMaterial = validatedMinecraftKey(trimMaterial, "trim material");
        if (trimPattern.isPresent() != trimMaterial.isPresent()) {
            throw new ItemRewardValidationException(
                    "Armor trim pattern and material must be supplied together"
            );
        }
        // Flags must match ItemFlag constant names exactly: "HIDE_ENCHANTS" passes and
        // "hide_enchants" throws.
        itemFlags = Set.copyOf(Objects.requireNonNull(itemFlags, "itemFlags"));
        for (String flag : itemFlags) {
            try {
                ItemFlag.valueOf(flag);
            } catch (RuntimeException cause) {
                throw new ItemRewardValidationException("Unknown item flag: " + flag, cause);
            }
        }
        // The accepted range of 0 through 2^24 is the same one encodeCustomModelData accepts, so
        // any stored value can be encoded.
        customModelData = Objects.requireNonNull(customModelData, "customModelData");
        if (customModelData.isPresent()
                && (customModelData.getAsInt() < 0
                || customModelData.getAsInt() > MAX_V1_CUSTOM_MODEL_DATA)) {
            throw new ItemRewardValidationException(
                    "Custom model data must be an exactly representable version-one integer"
            );
        }

        this.material = material;
        this.amount = amount;
        this.displayNameJson = displayNameJson;
        this.loreJson = loreJson;
        this.enchantments = enchantments;
        this.trimPattern = trimPattern;
        this.trimMaterial = trimMaterial;
        this.itemFlags = itemFlags;
        this.customModelData = customModelData;
    }

    /**
     * Returns the same Optional when it is valid, so callers can assign the result directly; an
     * empty Optional passes unchecked. For example, "minecraft:coast" passes, while "coast" or
     * "minecraft:Coast" throws.
     */
    private static Optional<String> validatedMinecraftKey(
            Optional<String> value,
            String field
    ) {
        Objects.requireNonNull(value, field);
        value.ifPresent(key -> {
            if (key.length() > MAX_MINECRAFT_KEY_LENGTH
                    || !key.equals(key.toLowerCase(Locale.ROOT))
                    || !key.matches("minecraft:[a-z0-9._/-]+")) {
                throw new ItemRewardValidationException("Invalid vanilla " + field + " key");
            }
        });
        return value;
    }

    /**
     * Deserializes only to prove that the string parses as an Adventure component; the result is
     * discarded and the original string is what gets stored. The length check comes first, so
     * oversized input is never parsed.
     */
    private static void validateComponentJson(String json) {
        if (json == null || json.length() > MAX_COMPONENT_JSON) {
            throw new ItemRewardValidationException("Item text component is missing or too large");
        }
        try {
            GsonComponentSerializer.gson().deserialize(json);
        } catch (RuntimeException cause) {
            throw new ItemRewardValidationException("Item text component is invalid JSON", cause);
        }
    }
}
