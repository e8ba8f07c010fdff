/*
 * Builds reward items from crate configuration maps and shows them to players in a paged preview
 * inventory. openCratePreview looks up an active crate from the shared registry and renders each
 * reward through buildReward, which finds the reward map again by its reward-id and dispatches on
 * its type. The rendered items get claim lore and are placed by CratePreviewLayout. Any failure
 * while building a reward is logged and becomes an empty Optional, so one bad reward does not stop
 * the preview from opening. Numeric, text and list fields are checked strictly, and bad data
 * throws IllegalArgumentException.
 */
package com.quavaren.managers;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.boosters.FangBoosterItemService;
import com.quavaren.boosters.FangBoosterRewardCodec;
import com.quavaren.crates.CrateDefinition;
import com.quavaren.crates.CratePreviewAction;
import com.quavaren.crates.CratePreviewCatalog;
import com.quavaren.crates.CratePreviewLayout;
import com.quavaren.crates.CrateRegistry;
import com.quavaren.gui.holder.CratePreviewHolder;
import com.quavaren.rewards.ItemRewardCodec;
import com.quavaren.libs.common.tool.RewardOreSelection;
import com.quavaren.rewards.SpawnerRewardCodec;
import com.quavaren.rewards.TypedSpawnerItemFactory;
import com.quavaren.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;

public final class CrateManager {

    /**
     * Key shared by the missing-id warning and the lookup in buildReward; the lookup uses
     * String.equals, so only a String value can ever match.
     */
    private static final String REWARD_ID = "reward-id";

    private final QuavaRenPlugin plugin;
    private final CrateRegistry registry;
    private final FangBoosterItemService fangBoosterItems;

    public CrateManager(QuavaRenPlugin plugin, CrateRegistry registry) {
        this.plugin = plugin;
        this.registry = registry;
        // One booster item service per manager, built here and exposed through
        // getFangBoosterItemService.
        this.fangBoosterItems = new FangBoosterItemService(plugin);
    }

    public boolean openCratePreview(Player player, String crateId) {
        // Page 0 is the first page, since the title shows pageIndex() + 1.
        return openCratePreview(player, crateId, 0);
    }

    /**
     * Returns false after telling the player why when the crate is missing, inactive or renders no
     * rewards, and true once the inventory is open.
     */
    public boolean openCratePreview(Player player, String crateId, int requestedPage) {
        CrateDefinition crate = registry.findById(crateId)
                .filter(CrateDefinition::active)
                .orElse(null);
        if (crate == null) {
            player.sendMessage(message("&cThat crate is unavailable."));
            return false;
        }

        // This loop only logs. A reward with no String reward-id stays in the crate, but
        // buildReward can never match it.
        for (Map<String, Object> rewardMap : crate.rewards()) {
            String rewardId = rewardMap.get(REWARD_ID) instanceof String value ? value : null;
            if (rewardId == null) {
                plugin.getLogger().warning("Crate '" + crate.id()
                        + "' has a reward without a stable reward-id");
            }
        }
        Map<String, ItemStack> previewsByRewardId = CratePreviewCatalog.collectRenderable(
                crate.rewards(),
                rewardId -> buildReward(crate.id(), rewardId).map(rendered -> {
                    // Cloning keeps the added claim lore on the preview copy only.
                    ItemStack preview = rendered.clone();
                    addPreviewLore(preview);
                    return preview;
                }));

        if (previewsByRewardId.isEmpty()) {
            player.sendMessage(message("&cNo valid rewards are configured for this crate. Contact an admin."));
            return false;
        }
        // The holder and the title use layout.pageIndex() instead of requestedPage, so they show
        // whatever page the layout settled on.
        CratePreviewLayout layout = CratePreviewLayout.create(
                crate.id(),
                List.copyOf(previewsByRewardId.keySet()),
                requestedPage);
        // The holder records player, crate, page and each slot's action, so a later click on this
        // inventory can be mapped back to an action.
        CratePreviewHolder holder = new CratePreviewHolder(
                player.getUniqueId(),
                crate.id(),
                layout.pageIndex(),
                layout.actions());
        // Title example: pageIndex 1 of 3 pages gives "(PREVIEW 2/3)" after the crate name.
        Inventory inventory = Bukkit.createInventory(
                holder,
                layout.size(),
                ColorUtil.translate(crate.displayName()
                        + " &8(PREVIEW "
                        + (layout.pageIndex() + 1)
                        + "/"
                        + layout.totalPages()
                        + ")"));
        // Attached after creation because the inventory needs the holder when it is created, and
        // the holder needs the finished inventory.
        holder.attach(inventory);

        // Every slot from PAGE_SIZE up to the end gets filler first, and the action loop below
        // overwrites the control slots. Slots below PAGE_SIZE with no action stay empty.
        ItemStack filler = previewControl(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int slot = CratePreviewLayout.PAGE_SIZE; slot < layout.size(); slot++) {
            inventory.setItem(slot, filler);
        }
        layout.actions().forEach((slot, action) -> {
            if (action instanceof CratePreviewAction.Claim claim) {
                // Each claim slot gets its own clone, so no two slots share one stack.
                inventory.setItem(slot, previewsByRewardId.get(claim.rewardId()).clone());
            } else if (action instanceof CratePreviewAction.Navigate navigate) {
                // The label comes from comparing the target page with the current one: a lower
                // page is "Previous", any other page is "Next".
                inventory.setItem(slot, previewControl(
                        Material.ARROW,
                        navigate.page() < layout.pageIndex() ? "&ePrevious Page" : "&eNext Page"));
            } else if (action instanceof CratePreviewAction.Close) {
                inventory.setItem(slot, previewControl(Material.BARRIER, "&cClose"));
            }
        });

        player.openInventory(inventory);
        return true;
    }

    public void openCrate(Player player, String crateId) {
        // Opening a crate shows its preview at the first page.
        openCratePreview(player, crateId);
    }

    public Optional<ItemStack> buildReward(String crateId, String rewardId) {
        // The player-facing lookup requires the crate to be active.
        return buildReward(crateId, rewardId, true);
    }

    /** Administrators may inspect an inactive crate definition, but only active crates offer rewards to players. */
    public Optional<ItemStack> buildRewardForAdmin(String crateId, String rewardId) {
        return buildReward(crateId, rewardId, false);
    }

    public FangBoosterItemService getFangBoosterItemService() {
        return fangBoosterItems;
    }

    /**
     * Returns empty when the crate is missing, or inactive while requireActive is set. It also
     * returns empty when rewardId is null, when no reward map carries that reward-id, or when
     * building fails. With duplicate ids, the first matching map wins.
     */
    private Optional<ItemStack> buildReward(
            String crateId,
            String rewardId,
            boolean requireActive) {
        CrateDefinition crate = registry.findById(crateId)
                .filter(candidate -> !requireActive || candidate.active())
                .orElse(null);
        if (crate == null || rewardId == null) {
            return Optional.empty();
        }
        Map<String, Object> definition = null;
        for (Map<String, Object> reward : crate.rewards()) {
            if (rewardId.equals(reward.get(REWARD_ID))) {
                definition = reward;
                break;
            }
        }
        if (definition == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(buildReward(definition));
        } catch (RuntimeException | LinkageError failure) {
            // LinkageError is caught too, so class-level errors during building are also logged
            // with their stack trace and turned into an empty result.
            plugin.getLogger().log(Level.WARNING,
                    "Invalid reward '" + rewardId + "' in crate '" + crateId + "'; it cannot be claimed",
                    failure);
            return Optional.empty();
        }
    }

    public void reload() {
        // No reward items are cached here. Each preview and each build queries the registry again,
        // so a reload only needs this log line.
        plugin.getLogger().info("Crate renderer is using the reloaded crate registry snapshot.");
    }

    /**
     * Type matching ignores case, so "item" works like ITEM. The four named types go to their
     * codecs or to the tool manager. Any other type is read as a Material name. Bad fields throw
     * IllegalArgumentException, which the caller logs.
     */
    private ItemStack buildReward(Map<String, Object> reward) {
        String type = requiredString(reward, "type").toUpperCase(Locale.ROOT);
        if ("ITEM".equals(type)) {
            return ItemRewardCodec.build(reward);
        }
        if ("FANG_BOOSTER".equals(type)) {
            return fangBoosterItems.build(FangBoosterRewardCodec.decode(reward));
        }
        if ("SPAWNER".equals(type)) {
            return TypedSpawnerItemFactory.build(SpawnerRewardCodec.decode(reward));
        }
        if ("WOLF_TOOL".equals(type)) {
            String toolType = requiredString(reward, "tool");
            // Days default to 2 when absent. Zero or a negative value is rejected.
            int days = integer(reward, "days", 2);
            if (days < 1) {
                throw new IllegalArgumentException("WOLF_TOOL days must be at least one");
            }
            ItemStack tool = plugin.getToolManager().createTool(toolType, days);
            // A null or air result from createTool is treated as an unknown tool name.
            if (tool == null || tool.getType().isAir()) {
                throw new IllegalArgumentException("Unknown wolf tool: " + toolType);
            }
            applyNameLoreAndOreTypes(tool, reward);
            return tool;
        }

        Material material;
        try {
            // For example, "diamond_sword" was upper-cased above and resolves to DIAMOND_SWORD.
            // Unknown names are rethrown with the type in the message.
            material = Material.valueOf(type);
        } catch (IllegalArgumentException failure) {
            throw new IllegalArgumentException("Unknown material: " + type, failure);
        }
        if (material.isAir()) {
            throw new IllegalArgumentException("AIR cannot be a crate reward");
        }
        int amount = integer(reward, "amount", 1);
        // The amount must lie between 1 and the material's stack size. For example, 64 passes for
        // a material that stacks to 64, while 2 fails for one that stacks to 1.
        if (amount < 1 || amount > material.getMaxStackSize()) {
            throw new IllegalArgumentException("Reward amount is outside the material stack limit: " + amount);
        }

        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            throw new IllegalArgumentException("Material does not support reward metadata: " + type);
        }
        applyName(meta, reward);
        applyEnchantments(meta, reward);
        // Order is name, enchantments, trim, then lore. applyTrim returns the meta that the later
        // steps must keep using.
        meta = applyTrim(meta, reward);
        applyLore(meta, reward);
        // Building fails if the item refuses the edited meta, instead of returning an item without
        // it.
        if (!item.setItemMeta(meta)) {
            throw new IllegalArgumentException("Reward material rejected configured item metadata");
        }
        return item;
    }

    /**
     * Wolf tools take only name, lore and ore types. Enchantments and trims in the map are not
     * applied to them.
     */
    private void applyNameLoreAndOreTypes(ItemStack item, Map<String, Object> reward) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            throw new IllegalArgumentException("Wolf tool has no item metadata");
        }
        applyName(meta, reward);
        applyLore(meta, reward);
        if (reward.containsKey("ore-types")) {
            // The ore-type list is stored as one encoded string under the tool manager's key, so
            // it overwrites any value that createTool put there.
            List<String> ores = stringList(reward.get("ore-types"), "ore-types");
            meta.getPersistentDataContainer().set(
                    plugin.getToolManager().getOreTypesKey(),
                    PersistentDataType.STRING,
                    RewardOreSelection.encode(ores));
        }
        if (!item.setItemMeta(meta)) {
            throw new IllegalArgumentException("Wolf tool rejected configured item metadata");
        }
    }

    private void applyName(ItemMeta meta, Map<String, Object> reward) {
        if (reward.containsKey("name")) {
            // A name key that is present but blank or not text throws here instead of being
            // skipped.
            meta.setDisplayName(ColorUtil.translate(requiredString(reward, "name")));
        }
    }

    /**
     * Configured lore replaces the item's lore entirely. Each line is color-translated.
     */
    private void applyLore(ItemMeta meta, Map<String, Object> reward) {
        if (!reward.containsKey("lore")) {
            return;
        }
        List<String> colored = new ArrayList<>();
        for (String line : stringList(reward.get("lore"), "lore")) {
            colored.add(ColorUtil.translate(line));
        }
        meta.setLore(colored);
    }

    private void applyEnchantments(ItemMeta meta, Map<String, Object> reward) {
        if (!reward.containsKey("enchantments")) {
            return;
        }
        for (String encoded : stringList(reward.get("enchantments"), "enchantments")) {
            // The limit of -1 keeps trailing empty parts. So "sharpness:" gives two parts and then
            // fails on the level, "a:b:c" fails on count, and "sharpness:5" passes.
            String[] parts = encoded.split(":", -1);
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid enchantment: " + encoded);
            }
            Enchantment enchantment = Enchantment.getByName(parts[0].toUpperCase(Locale.ROOT));
            int level;
            try {
                level = Integer.parseInt(parts[1]);
            } catch (NumberFormatException failure) {
                throw new IllegalArgumentException("Invalid enchantment level: " + encoded, failure);
            }
            if (enchantment == null || level < 1) {
                throw new IllegalArgumentException("Unknown or invalid enchantment: " + encoded);
            }
            // The true flag lifts the level cap, so a level above the enchantment's normal maximum
            // is kept.
            meta.addEnchant(enchantment, level, true);
        }
    }

    /**
     * The trim material defaults to netherite. Both names are lower-cased and looked up in the
     * minecraft namespace, for example "Coast" becomes minecraft:coast. A trim on non-armor meta
     * throws.
     */
    private ItemMeta applyTrim(ItemMeta meta, Map<String, Object> reward) {
        if (!reward.containsKey("trim")) {
            return meta;
        }
        if (!(meta instanceof ArmorMeta armorMeta)) {
            throw new IllegalArgumentException("Armor trim configured on a non-armor reward");
        }
        String patternName = requiredString(reward, "trim").toLowerCase(Locale.ROOT);
        String materialName = reward.containsKey("trim-material")
                ? requiredString(reward, "trim-material").toLowerCase(Locale.ROOT)
                : "netherite";
        TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(patternName));
        TrimMaterial trimMaterial = Registry.TRIM_MATERIAL.get(NamespacedKey.minecraft(materialName));
        if (pattern == null || trimMaterial == null) {
            throw new IllegalArgumentException("Unknown armor trim: "
                    + patternName + "/" + materialName);
        }
        armorMeta.setTrim(new ArmorTrim(trimMaterial, pattern));
        return armorMeta;
    }

    /**
     * Appends a blank line and the claim prompt after any existing lore. Items without meta are
     * left as they are.
     */
    private void addPreviewLore(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.add("");
        lore.add(ColorUtil.translate("&e&lClick to claim!"));
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Builds a named control item for the preview, such as filler, arrows or the close button.
     */
    private ItemStack previewControl(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.translate(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    private String requiredString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Rejects a missing key, a non-text value, and text that is empty or only whitespace.
        if (!(value instanceof String text) || text.isBlank()) {
            throw new IllegalArgumentException("Reward field '" + key + "' must be non-blank text");
        }
        return text;
    }

    /**
     * An absent key gives the fallback. 3.0 is accepted as 3, while 2.5 is rejected because its
     * double value differs from 2. A value above the int range, such as 5000000000, is rejected,
     * and so is a text value like "3".
     */
    private int integer(Map<String, Object> map, String key, int fallback) {
        Object value = map.get(key);
        if (value == null) {
            return fallback;
        }
        if (value instanceof Number number) {
            long asLong = number.longValue();
            if (asLong < Integer.MIN_VALUE
                    || asLong > Integer.MAX_VALUE
                    || number.doubleValue() != asLong) {
                throw new IllegalArgumentException("Reward field '" + key + "' must be a whole integer");
            }
            return (int) asLong;
        }
        throw new IllegalArgumentException("Reward field '" + key + "' must be a number");
    }

    private List<String> stringList(Object value, String field) {
        // Requires a List whose entries are all Strings. A single string or any non-text entry
        // throws, and the result is a new mutable copy.
        if (!(value instanceof List<?> values)) {
            throw new IllegalArgumentException("Reward field '" + field + "' must be a list");
        }
        List<String> result = new ArrayList<>(values.size());
        for (Object entry : values) {
            if (!(entry instanceof String text)) {
                throw new IllegalArgumentException("Reward field '" + field + "' contains non-text data");
            }
            result.add(text);
        }
        return result;
    }

    private String message(String text) {
        // The configured prefix, empty when unset, is joined before translation so color codes in
        // both parts apply.
        return ColorUtil.translate(plugin.getConfig().getString("messages.prefix", "") + text);
    }

}
