/*
 * Holds one crate's settings and checks every field in the compact constructor, so any instance,
 * including one built by a with-method, obeys the same rules. A bad value makes construction
 * throw, either CrateValidationException or NullPointerException for a missing map, set or list.
 * Each with-method rebuilds the full record with one part replaced, and that reruns all checks.
 * The three extension maps hold extra keys for the crate, its shop section and its hourly-drop
 * section, and keys that clash with the fixed field names are rejected. metadata() and
 * withMetadata() move the editable subset in and out of CrateMetadata.
 */
package com.quavaren.crates;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/** Validated, immutable crate configuration. */
public record CrateDefinition(
        String id,
        String displayName,
        String icon,
        boolean enabled,
        boolean archived,
        boolean shopEnabled,
        int shopCost,
        Map<String, Object> shopExtensions,
        boolean hourlyDropEnabled,
        BigDecimal hourlyDropChancePercent,
        int hourlyDropAmount,
        Map<String, Object> hourlyDropExtensions,
        List<Map<String, Object>> rewards,
        Set<String> fancyNpcIds,
        Map<String, Object> extensions
) {
    /**
     * Allows 1 to 64 characters: a lowercase letter or digit first, then up to 63 lowercase
     * letters, digits, underscores or hyphens. So "crate-1" matches, while "-crate" and "Crate"
     * fail. It is package-private, so same-package code can match against it.
     */
    static final Pattern ID_PATTERN = Pattern.compile("[a-z0-9][a-z0-9_-]{0,63}");
    /**
     * Allows 1 to 64 uppercase letters, digits or underscores, such as "CHEST". Lowercase input is
     * rejected, not converted.
     */
    private static final Pattern ICON_PATTERN = Pattern.compile("[A-Z0-9_]{1,64}");
    /**
     * Top-level config key names that the general extensions map may not use.
     */
    private static final Set<String> RESERVED_FIELDS = Set.of(
            "display-name", "icon", "enabled", "archived", "shop", "hourly-drop", "rewards", "fancy-npc-ids");
    /**
     * Key names reserved inside the shop and hourly-drop sections, checked by validatedExtensions.
     */
    private static final Set<String> RESERVED_SHOP_FIELDS = Set.of("enabled", "cost");
    private static final Set<String> RESERVED_DROP_FIELDS = Set.of("enabled", "chance-percent", "amount");

    /**
     * The id is checked and assigned first, so later error messages and normalizePercent get the
     * validated id. The four boolean flags have no checks.
     */
    public CrateDefinition {
        id = requireValidId(id);
        displayName = requireDisplayName(displayName);
        icon = requireIcon(icon);
        if (shopCost < 0) {
            throw new CrateValidationException("Shop cost cannot be negative for crate " + id);
        }
        shopExtensions = validatedExtensions(shopExtensions, RESERVED_SHOP_FIELDS, "shop");
        hourlyDropChancePercent = normalizePercent(hourlyDropChancePercent, id);
        // The amount is checked even when hourlyDropEnabled is false, so a disabled drop still
        // needs an amount of at least 1.
        if (hourlyDropAmount < 1) {
            throw new CrateValidationException("Hourly drop amount must be at least 1 for crate " + id);
        }
        hourlyDropExtensions = validatedExtensions(
                hourlyDropExtensions, RESERVED_DROP_FIELDS, "hourly-drop");
        // The field is replaced by the DeepData result before RewardMaps.validate runs, so
        // validation sees the form that will be stored.
        rewards = DeepData.immutableMapList(Objects.requireNonNull(rewards, "rewards"));
        RewardMaps.validate(rewards);
        // Each NPC ID must pass validateNpcId; one bad entry rejects the whole crate.
        fancyNpcIds = DeepData.immutableStringSet(Objects.requireNonNull(fancyNpcIds, "fancyNpcIds"));
        for (String npcId : fancyNpcIds) {
            validateNpcId(npcId, id);
        }
        extensions = DeepData.immutableMap(Objects.requireNonNull(extensions, "extensions"));
        // Only top-level reserved names are checked here; the nested shop and drop maps are
        // checked by validatedExtensions.
        for (String key : extensions.keySet()) {
            if (RESERVED_FIELDS.contains(key)) {
                throw new CrateValidationException(
                        "Crate extensions cannot replace reserved field: " + key);
            }
        }
    }

    /**
     * The result leaves out id, archived, rewards, NPC IDs and all extension maps, so withMetadata
     * keeps those from this instance.
     */
    public CrateMetadata metadata() {
        return new CrateMetadata(displayName, icon, enabled, shopEnabled, shopCost,
                hourlyDropEnabled, hourlyDropChancePercent, hourlyDropAmount);
    }

    /**
     * A crate that is enabled but archived counts as inactive.
     */
    public boolean active() {
        return enabled && !archived;
    }

    /**
     * Every field outside CrateMetadata comes from this instance, and the constructor re-runs all
     * checks on the new values.
     */
    public CrateDefinition withMetadata(CrateMetadata metadata) {
        Objects.requireNonNull(metadata, "metadata");
        return new CrateDefinition(id, metadata.displayName(), metadata.icon(), metadata.enabled(),
                archived, metadata.shopEnabled(), metadata.shopCost(), shopExtensions,
                metadata.hourlyDropEnabled(), metadata.hourlyDropChancePercent(),
                metadata.hourlyDropAmount(), hourlyDropExtensions, rewards,
                fancyNpcIds, extensions);
    }

    public CrateDefinition withDisplayName(String newDisplayName) {
        return new CrateDefinition(id, newDisplayName, icon, enabled, archived, shopEnabled,
                shopCost, shopExtensions, hourlyDropEnabled, hourlyDropChancePercent, hourlyDropAmount,
                hourlyDropExtensions, rewards, fancyNpcIds, extensions);
    }

    public CrateDefinition withArchived(boolean newArchived) {
        return new CrateDefinition(id, displayName, icon, enabled, newArchived, shopEnabled,
                shopCost, shopExtensions, hourlyDropEnabled, hourlyDropChancePercent,
                hourlyDropAmount, hourlyDropExtensions, rewards, fancyNpcIds, extensions);
    }

    /**
     * The list is only cast here; the constructor then runs it through DeepData and
     * RewardMaps.validate like any other rewards value.
     */
    public CrateDefinition withRewards(List<? extends Map<String, ?>> newRewards) {
        return new CrateDefinition(id, displayName, icon, enabled, archived, shopEnabled,
                shopCost, shopExtensions, hourlyDropEnabled, hourlyDropChancePercent,
                hourlyDropAmount, hourlyDropExtensions, castMaps(newRewards), fancyNpcIds, extensions);
    }

    /**
     * A null set fails in the constructor with NullPointerException, and each ID goes through
     * validateNpcId.
     */
    public CrateDefinition withFancyNpcIds(Set<String> newNpcIds) {
        return new CrateDefinition(id, displayName, icon, enabled, archived, shopEnabled,
                shopCost, shopExtensions, hourlyDropEnabled, hourlyDropChancePercent,
                hourlyDropAmount, hourlyDropExtensions, rewards, newNpcIds, extensions);
    }

    /**
     * A null id is rejected the same way as a malformed one, and the message then ends in "null".
     */
    static String requireValidId(String id) {
        if (id == null || !ID_PATTERN.matcher(id).matches()) {
            throw new CrateValidationException(
                    "Crate ID must be 1-64 lowercase letters, numbers, underscores, or hyphens: " + id);
        }
        return id;
    }

    /**
     * isBlank runs first, so an all-whitespace ID fails the first check. " npc" passes the first
     * check but fails the trim comparison. The limit is 256 characters.
     */
    static void validateNpcId(String npcId, String crateId) {
        if (npcId == null || npcId.isBlank() || npcId.length() > 256) {
            throw new CrateValidationException("Invalid FancyNPC ID for crate " + crateId);
        }
        if (!npcId.equals(npcId.trim())) {
            throw new CrateValidationException(
                    "FancyNPC IDs cannot have surrounding whitespace for crate " + crateId);
        }
    }

    /**
     * Casts through List<?> to change the generic type at compile time only; no element is
     * inspected here.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> castMaps(List<? extends Map<String, ?>> maps) {
        return (List<Map<String, Object>>) (List<?>) maps;
    }

    /**
     * Surrounding whitespace is allowed here, unlike NPC IDs; only blank names and names longer
     * than 128 characters fail.
     */
    private static String requireDisplayName(String displayName) {
        if (displayName == null || displayName.isBlank() || displayName.length() > 128) {
            throw new CrateValidationException("Crate display name must contain 1-128 characters");
        }
        return displayName;
    }

    private static String requireIcon(String icon) {
        if (icon == null || !ICON_PATTERN.matcher(icon).matches()) {
            throw new CrateValidationException("Crate icon must be an uppercase material key: " + icon);
        }
        return icon;
    }

    /**
     * Removes trailing zeros so equal values are stored the same way. "12.50" becomes 12.5 with
     * scale 1. "100.0" becomes 1E+2 with scale -2, which setScale(0) turns back into 100. The
     * result must then lie in the inclusive range 0 to 100.
     */
    private static BigDecimal normalizePercent(BigDecimal chance, String crateId) {
        if (chance == null) {
            throw new CrateValidationException("Hourly drop chance is required for crate " + crateId);
        }
        BigDecimal normalized = ExactYamlNumber
                .requireBounded(chance, "hourly drop chance for crate " + crateId)
                .stripTrailingZeros();
        if (normalized.scale() < 0) {
            normalized = normalized.setScale(0);
        }
        if (normalized.compareTo(BigDecimal.ZERO) < 0
                || normalized.compareTo(new BigDecimal("100")) > 0) {
            throw new CrateValidationException(
                    "Hourly drop chance must be from 0 to 100 percent for crate " + crateId);
        }
        return normalized;
    }

    /**
     * A null source throws NullPointerException named after the section, such as "shopExtensions".
     * A shop map holding "cost" is rejected because that key is reserved.
     */
    private static Map<String, Object> validatedExtensions(
            Map<String, Object> source,
            Set<String> reserved,
            String section) {
        Map<String, Object> copied = DeepData.immutableMap(
                Objects.requireNonNull(source, section + "Extensions"));
        for (String key : copied.keySet()) {
            if (reserved.contains(key)) {
                throw new CrateValidationException(
                        section + " extensions cannot replace reserved field: " + key);
            }
        }
        return copied;
    }
}
