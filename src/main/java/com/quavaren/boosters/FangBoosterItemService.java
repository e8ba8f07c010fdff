/*
 * Builds booster potion items stamped with four persistent tags under plugin-scoped keys, and
 * reads items back into a resolution. build writes the display name, lore and tags. resolve checks
 * whether any tag is present, requires the POTION type, gathers the tag values into a map, decodes
 * it with FangBoosterPersistentTags and validates the result with FangBoosterIdentityResolver.
 * sameCurrentItem uses resolve to confirm that a current item still matches an event's item and
 * the expected definition.
 */
package com.quavaren.boosters;

import com.quavaren.utils.ColorUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class FangBoosterItemService {
    /**
     * The keys are created in the plugin's namespace, so tags with the same names from another
     * namespace are not read.
     */
    private final NamespacedKey idKey;
    private final NamespacedKey versionKey;
    private final NamespacedKey multiplierKey;
    private final NamespacedKey durationKey;
    private final FangBoosterIdentityResolver resolver = new FangBoosterIdentityResolver();

    public FangBoosterItemService(Plugin plugin) {
        Objects.requireNonNull(plugin, "plugin");
        this.idKey = new NamespacedKey(plugin, FangBoosterPersistentTags.BOOSTER_ID);
        this.versionKey = new NamespacedKey(plugin, FangBoosterPersistentTags.BOOSTER_VERSION);
        this.multiplierKey = new NamespacedKey(plugin, FangBoosterPersistentTags.MULTIPLIER);
        this.durationKey = new NamespacedKey(plugin, FangBoosterPersistentTags.DURATION_SECONDS);
    }

    public ItemStack build(FangBoosterDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        ItemStack item = new ItemStack(Material.POTION, 1);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) throw new IllegalArgumentException("POTION does not expose item metadata");
        // After color translation, a multiplier of 5 gives a name showing Fang Booster 5x.
        meta.setDisplayName(ColorUtil.translate("&e&lFang Booster &6" + definition.multiplier() + "x"));
        meta.setLore(List.of(
                ColorUtil.translate("&7Authenticated QuavaRen booster"),
                ColorUtil.translate("&eMultiplier: &f" + definition.multiplier() + "x"),
                ColorUtil.translate("&eDuration: &f" + definition.durationSeconds() + " seconds")));
        // Only these tags are read back by resolve. The name and lore are for display and are
        // never checked.
        PersistentDataContainer tags = meta.getPersistentDataContainer();
        tags.set(idKey, PersistentDataType.STRING, FangBoosterPersistentTags.CANONICAL_ID);
        tags.set(versionKey, PersistentDataType.INTEGER, FangBoosterPersistentTags.VERSION);
        tags.set(multiplierKey, PersistentDataType.INTEGER, definition.multiplier());
        tags.set(durationKey, PersistentDataType.LONG, definition.durationSeconds());
        // setItemMeta returning false means the metadata was not applied, so a POTION without tags
        // is never returned.
        if (!item.setItemMeta(meta)) {
            throw new IllegalArgumentException("POTION rejected authenticated Fang booster metadata");
        }
        return item;
    }

    public FangBoosterItemResolution resolve(ItemStack item) {
        // A null item, an air item or an item without metadata counts as foreign, not invalid.
        if (item == null || item.getType().isAir()) return FangBoosterItemResolution.foreign();
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return FangBoosterItemResolution.foreign();
        PersistentDataContainer tags = meta.getPersistentDataContainer();
        boolean pluginTagged;
        try {
            // Any single key marks the item as plugin-tagged. A partly tagged item is therefore
            // reported as invalid rather than foreign.
            pluginTagged = tags.has(idKey) || tags.has(versionKey)
                    || tags.has(multiplierKey) || tags.has(durationKey);
        } catch (RuntimeException | LinkageError malformedContainer) {
            return FangBoosterItemResolution.invalidPluginItem();
        }
        if (!pluginTagged) return FangBoosterItemResolution.foreign();
        // A tagged item of any type other than POTION is invalid.
        if (item.getType() != Material.POTION) return FangBoosterItemResolution.invalidPluginItem();
        try {
            // PersistentDataType decodes int values to Integer and long values to Long exactly.
            Map<String, Object> values = Map.of(
                    FangBoosterPersistentTags.BOOSTER_ID,
                    valueOrSentinel(tags.get(idKey, PersistentDataType.STRING)),
                    FangBoosterPersistentTags.BOOSTER_VERSION,
                    valueOrSentinel(tags.get(versionKey, PersistentDataType.INTEGER)),
                    FangBoosterPersistentTags.MULTIPLIER,
                    valueOrSentinel(tags.get(multiplierKey, PersistentDataType.INTEGER)),
                    FangBoosterPersistentTags.DURATION_SECONDS,
                    valueOrSentinel(tags.get(durationKey, PersistentDataType.LONG)));
            return resolver.resolve(FangBoosterPersistentTags.decode(values))
                    .map(FangBoosterItemResolution::valid)
                    .orElseGet(FangBoosterItemResolution::invalidPluginItem);
        } catch (RuntimeException | LinkageError malformedTags) {
            return FangBoosterItemResolution.invalidPluginItem();
        }
    }

    /**
     * Both items must be non-null and the current stack must hold at least one item. Bukkit's
     * isSimilar ignores stack size. The current item must also resolve to a definition equal to
     * the expected one, so a changed multiplier tag, for example from 5 to 6, gives false.
     */
    public boolean sameCurrentItem(
            ItemStack eventItem, ItemStack currentItem, FangBoosterDefinition expectedDefinition) {
        return eventItem != null && currentItem != null && currentItem.getAmount() >= 1
                && eventItem.isSimilar(currentItem)
                && resolve(currentItem).definition().filter(expectedDefinition::equals).isPresent();
    }

    private Object valueOrSentinel(Object value) {
        // Boolean.FALSE matches none of the types that decode accepts, so each missing tag decodes
        // to null.
        return value == null ? Boolean.FALSE : value;
    }
}
