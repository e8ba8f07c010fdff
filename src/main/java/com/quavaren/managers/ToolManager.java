/*
 * Builds, recognises and expires plugin tools on Bukkit items. The constructor loads custom
 * definitions from custom-tools.yml and merges them into the standard catalog, and a
 * ToolUseAuthority is built over that catalog and the clock; saveCustomTool rebuilds both
 * together. createTool writes persistent-data tags (tool id, ability id, version and level,
 * expiry, ore list) onto a new item. inspectTool reads those tags back into a plain map and asks
 * the authority for a decision, and resolveTool keeps only authorized identities.
 * startExpirationChecker schedules a repeating scan of online inventories that warns about tools
 * near expiry and removes items the authority reports as invalid.
 */
package com.quavaren.managers;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.rewards.ItemRewardCodec;
import com.quavaren.libs.common.tool.ConfiguredEnchantment;
import com.quavaren.libs.common.tool.ConfiguredEnchantmentParser;
import com.quavaren.libs.common.tool.CustomToolStore;
import com.quavaren.libs.common.tool.ResolvedToolIdentity;
import com.quavaren.libs.common.tool.ToolAbilityId;
import com.quavaren.libs.common.tool.ToolDefinition;
import com.quavaren.libs.common.tool.ToolDefinitionCatalog;
import com.quavaren.libs.common.tool.ToolUseAuthority;
import com.quavaren.libs.common.tool.ToolUseDecision;
import com.quavaren.utils.ColorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.LongSupplier;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Owns the catalog, durable custom-tool definitions, resolved tool identity, and expiry.
 */
public final class ToolManager {
    /**
     * Upper bound on the expireDays accepted by createTool; 3650 days is roughly ten years.
     */
    private static final int MAX_EXPIRY_DAYS = 3650;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long MILLIS_PER_DAY = 86400000L;
    /**
     * Comma-joined material names, in the order written, stored under oreTypesKey on every
     * AREA_MINE tool that createTool builds.
     */
    private static final String DEFAULT_ORES = String.join(",", "COAL_ORE", "DEEPSLATE_COAL_ORE",
        "IRON_ORE", "DEEPSLATE_IRON_ORE", "GOLD_ORE", "DEEPSLATE_GOLD_ORE", "DIAMOND_ORE",
        "DEEPSLATE_DIAMOND_ORE", "EMERALD_ORE", "DEEPSLATE_EMERALD_ORE", "LAPIS_ORE",
        "DEEPSLATE_LAPIS_ORE", "REDSTONE_ORE", "DEEPSLATE_REDSTONE_ORE", "COPPER_ORE",
        "DEEPSLATE_COPPER_ORE", "NETHER_GOLD_ORE", "NETHER_QUARTZ_ORE", "ANCIENT_DEBRIS",
        "STONE", "DEEPSLATE", "NETHERRACK");

    private final QuavaRenPlugin plugin;
    /**
     * Not final because saveCustomTool replaces the catalog, and the useAuthority built over it,
     * after a successful save; the authority is always rebuilt from the current catalog.
     */
    private ToolDefinitionCatalog catalog;
    private ToolUseAuthority useAuthority;
    private final CustomToolStore customToolStore;
    /**
     * Custom definitions keyed by id, in the order they were loaded or first saved, mirroring what
     * custom-tools.yml holds; on a repeated id the later definition wins.
     */
    private final LinkedHashMap<String, ToolDefinition> customDefinitions = new LinkedHashMap<>();
    /**
     * Millisecond clock shared by the expiry stamps in createTool, the expiry scan and the
     * authority, so all of them judge time the same way.
     */
    private final LongSupplier clock;
    private final NamespacedKey expireKey;
    private final NamespacedKey toolIdKey;
    private final NamespacedKey abilityIdKey;
    private final NamespacedKey abilityVersionKey;
    private final NamespacedKey abilityLevelKey;
    /**
     * createTool never writes this key, but inspectTool still treats its presence as a plugin
     * claim and passes it to the authority as "tool-type".
     */
    private final NamespacedKey legacyToolTypeKey;
    private final NamespacedKey oreTypesKey;
    /**
     * Handle of the repeating expiry scan, kept so that a restart can cancel the previous timer.
     */
    private BukkitTask expirationTask;

    public ToolManager(QuavaRenPlugin plugin) {
        this(plugin, System::currentTimeMillis);
    }

    /**
     * Accepts an injected clock. A failed load aborts construction with IllegalStateException, so
     * a manager never exists with a partial custom set.
     */
    ToolManager(QuavaRenPlugin plugin, LongSupplier clock) {
        this.plugin = plugin;
        this.clock = Objects.requireNonNull(clock, "clock");
        this.customToolStore = new CustomToolStore(plugin.getDataFolder().toPath().resolve("custom-tools.yml"));
        try {
            for (ToolDefinition definition : customToolStore.load()) customDefinitions.put(definition.id(), definition);
        } catch (IOException invalid) {
            throw new IllegalStateException("Could not load custom-tools.yml", invalid);
        }
        this.catalog = ToolDefinitionCatalog.standard().withCustomDefinitions(List.copyOf(customDefinitions.values()));
        this.useAuthority = new ToolUseAuthority(catalog, clock);
        this.expireKey = new NamespacedKey(plugin, "expire-time");
        this.toolIdKey = new NamespacedKey(plugin, "tool-id");
        this.abilityIdKey = new NamespacedKey(plugin, "ability-id");
        this.abilityVersionKey = new NamespacedKey(plugin, "ability-version");
        this.abilityLevelKey = new NamespacedKey(plugin, "ability-level");
        this.legacyToolTypeKey = new NamespacedKey(plugin, "tool-type");
        this.oreTypesKey = new NamespacedKey(plugin, "ore-types");
    }

    public ToolDefinitionCatalog getCatalog() { return catalog; }
    public List<ToolDefinition> getToolDefinitions() { return catalog.definitions(); }
    public Optional<ToolDefinition> findToolDefinition(String toolId) { return catalog.find(toolId); }
    /**
     * Builds the candidate map and merged catalog first, then writes the file, and only then
     * commits in memory. If the catalog merge or save throws, the manager's state stays unchanged.
     * Reusing a custom id replaces that entry but keeps its original position, because
     * LinkedHashMap.put keeps the insertion order of an existing key.
     */
    public void saveCustomTool(ToolDefinition definition) throws IOException {
        // Rejects preset definitions and any definition without an item template.
        if (definition.protectedPreset() || definition.itemTemplate().isEmpty()) {
            throw new IllegalArgumentException("Only a custom Wolf item can be saved");
        }
        // Standard tool IDs cannot be replaced by a custom definition.
        if (ToolDefinitionCatalog.standard().find(definition.id()).isPresent()) {
            throw new IllegalArgumentException("Protected Wolf tool IDs cannot be replaced");
        }
        LinkedHashMap<String, ToolDefinition> candidate = new LinkedHashMap<>(customDefinitions);
        candidate.put(definition.id(), definition);
        List<ToolDefinition> values = List.copyOf(candidate.values());
        // Merged before saving so that a definition the catalog refuses never reaches the file.
        ToolDefinitionCatalog merged = ToolDefinitionCatalog.standard().withCustomDefinitions(values);
        customToolStore.save(values); // Persist the complete new snapshot before committing it in memory.
        customDefinitions.clear(); customDefinitions.putAll(candidate);
        catalog = merged;
        useAuthority = new ToolUseAuthority(catalog, clock);
    }
    public NamespacedKey getOreTypesKey() { return oreTypesKey; }
    public NamespacedKey getToolIdKey() { return toolIdKey; }
    public NamespacedKey getAbilityIdKey() { return abilityIdKey; }
    public NamespacedKey getAbilityVersionKey() { return abilityVersionKey; }
    public NamespacedKey getAbilityLevelKey() { return abilityLevelKey; }

    /**
     * Narrows inspectTool: expired, invalid and unclaimed items all give empty.
     */
    public Optional<ResolvedToolIdentity> resolveTool(ItemStack item) {
        ToolUseDecision decision = inspectTool(item);
        return decision.status() == ToolUseDecision.Status.AUTHORIZED ? decision.identity() : Optional.empty();
    }
    /**
     * Has three outcomes: notQuavaRen when there is no meta or no identity key; invalid, with no
     * identity or expiry, when a claimed item's tags cannot be read; otherwise the authority's
     * verdict on the copied tags.
     */
    public ToolUseDecision inspectTool(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return ToolUseDecision.notQuavaRen();
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return ToolUseDecision.notQuavaRen();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        final boolean identityPresent;
        try {
            // The expiry and ore keys alone do not claim an item; only identity keys do.
            identityPresent = data.has(toolIdKey) || data.has(abilityIdKey)
                || data.has(abilityVersionKey) || data.has(abilityLevelKey) || data.has(legacyToolTypeKey);
        } catch (RuntimeException | LinkageError ignored) {
            return ToolUseDecision.notQuavaRen();
        }
        if (!identityPresent) return ToolUseDecision.notQuavaRen();
        try {
            // Tags are keyed by fixed strings rather than NamespacedKeys, so the authority sees
            // the same names whatever the plugin's namespace.
            Map<String, Object> tags = new LinkedHashMap<>();
            copyPresent(data, toolIdKey, PersistentDataType.STRING, "tool-id", tags);
            copyPresent(data, abilityIdKey, PersistentDataType.STRING, "ability-id", tags);
            copyPresent(data, abilityVersionKey, PersistentDataType.INTEGER, "ability-version", tags);
            copyPresent(data, abilityLevelKey, PersistentDataType.INTEGER, "ability-level", tags);
            copyPresent(data, legacyToolTypeKey, PersistentDataType.STRING, "tool-type", tags);
            copyPresent(data, expireKey, PersistentDataType.LONG, "expire-time", tags);
            return useAuthority.inspect(tags);
        } catch (RuntimeException | LinkageError ignored) {
            // Plugin-owned keys are present but unreadable: claim the item, but never transfer authority.
            return ToolUseDecision.invalid(Optional.empty(), OptionalLong.empty());
        }
    }
    /**
     * An absent key adds nothing to the map. A key that is present but whose get throws (for
     * example, one stored with a different data type) is put as null, so the authority can tell a
     * missing tag from a malformed one.
     */
    private <P, C> void copyPresent(PersistentDataContainer data, NamespacedKey key, PersistentDataType<P, C> type,
        String stableKey, Map<String, Object> destination) {
        if (!data.has(key)) return;
        C value;
        try { value = data.get(key, type); }
        catch (RuntimeException | LinkageError malformed) { value = null; }
        destination.put(stableKey, value);
    }

    /**
     * Calling this again cancels the old timer first, so only one scan runs. At 20 ticks per
     * second, 6000 ticks is five minutes, and the first run comes after one full period.
     */
    public void startExpirationChecker() {
        if (expirationTask != null) expirationTask.cancel();
        expirationTask = Bukkit.getScheduler().runTaskTimer(plugin, this::checkExpiredTools, 6000L, 6000L);
    }

    private void checkExpiredTools() {
        long currentTime = clock.getAsLong();
        for (Player player : Bukkit.getOnlinePlayers()) {
            ItemStack[] contents = player.getInventory().getContents();
            for (int slot = 0; slot < contents.length; slot++) {
                ItemStack item = contents[slot];
                if (item == null || !item.hasItemMeta()) continue;
                ToolUseDecision decision = inspectTool(item);
                if (decision.status() == ToolUseDecision.Status.NOT_QUAVAREN) continue;
                // A tool with no expiry counts as expiring now: timeLeft is 0, so it gets no
                // warning.
                long expireTime = decision.expiresAtMillis().orElse(currentTime);
                long timeLeft = expireTime - currentTime;
                String toolName = decision.identity().map(ResolvedToolIdentity::definition)
                    .map(ToolDefinition::displayName).orElse("QuavaRen tool");
                // This window is 300,000 ms wide, matching the five-minute period, so a tool is
                // warned about once, between 55 and 60 minutes before expiry. For example,
                // 3,500,000 ms left gets a warning, and the next scan, at about 3,200,000 ms, does
                // not.
                if (timeLeft > 3_300_000L && timeLeft <= 3_600_000L) {
                    String message = plugin.getConfig().getString("messages.tool-expires-soon", "&cYour {tool} expires in {time}.")
                        .replace("{tool}", toolName).replace("{time}", "1 hour");
                    player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix", "") + message));
                }
                if (decision.invalidQuavaRen()) {
                    // Re-reads and re-inspects the live slot, so the slot is cleared only if what
                    // is there now is still invalid. The message uses the name from the first
                    // inspection.
                    ItemStack current = player.getInventory().getItem(slot); // Mutate only the observed state.
                    if (inspectTool(current).invalidQuavaRen()) {
                        player.getInventory().setItem(slot, null);
                        String message = plugin.getConfig().getString("messages.tool-expired", "&cYour {tool} expired.")
                            .replace("{tool}", toolName);
                        player.sendMessage(ColorUtil.translate(plugin.getConfig().getString("messages.prefix", "") + message));
                    }
                }
            }
        }
    }

    /**
     * Returns null when expireDays is outside 1–3650, the id is unknown, the item has no meta, the
     * expiry would overflow, or setItemMeta fails.
     */
    public ItemStack createTool(String toolId, int expireDays) {
        if (expireDays < 1 || expireDays > MAX_EXPIRY_DAYS) return null;
        ToolDefinition definition = catalog.find(toolId).orElse(null);
        if (definition == null) return null;
        // A template goes through the reward codec round trip to build a fresh stack; otherwise a
        // plain stack of the definition's material is made.
        ItemStack item = definition.itemTemplate()
            .map(template -> ItemRewardCodec.build(ItemRewardCodec.toRewardFields(template)))
            .orElseGet(() -> new ItemStack(definition.material()));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;

        // A template's own name is kept; the catalog display name only fills a gap.
        if (!meta.hasDisplayName()) meta.setDisplayName(ColorUtil.translate(definition.displayName()));
        List<String> lore = meta.hasLore() && meta.getLore() != null ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        // Preserve legitimate custom-item lore; seed only an absent base while always adding QuavaRen state.
        if (lore.isEmpty()) lore.add(ColorUtil.translate(definition.description()));
        lore.add("");
        lore.add(ColorUtil.translate("&c&lTEMPORARY ITEM"));
        lore.add(ColorUtil.translate("&7Expires in: &e" + expireDays + " days"));
        lore.add("");
        lore.add(ColorUtil.translate("&8Forged in wolf's fire"));
        meta.setLore(lore);
        // Configured enchantments apply only to protected presets; custom templates keep their own
        // enchantments.
        if (definition.protectedPreset()) applyConfiguredEnchantments(meta, toolId);
        meta.setUnbreakable(true);
        meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);

        PersistentDataContainer data = meta.getPersistentDataContainer();
        long now = clock.getAsLong();
        // The cast makes the multiplication long; 3650 × 86,400,000 would overflow an int. For
        // example, 30 days gives 2,592,000,000 ms.
        long duration = (long) expireDays * MILLIS_PER_DAY;
        // Guards now + duration against overflowing Long.MAX_VALUE.
        if (now > Long.MAX_VALUE - duration) return null;
        long expireTime = now + duration;
        if (expireTime <= now) return null;
        data.set(expireKey, PersistentDataType.LONG, expireTime);
        data.set(toolIdKey, PersistentDataType.STRING, definition.id());
        // Ability id, version and level are written together, and only for definitions that have
        // an ability id.
        definition.abilityId().ifPresent(abilityId -> {
            data.set(abilityIdKey, PersistentDataType.STRING, abilityId);
            data.set(abilityVersionKey, PersistentDataType.INTEGER, definition.abilityVersion());
            data.set(abilityLevelKey, PersistentDataType.INTEGER, definition.abilityLevel());
        });
        if (definition.ability().orElse(null) == ToolAbilityId.AREA_MINE) {
            data.set(oreTypesKey, PersistentDataType.STRING, DEFAULT_ORES);
        }
        // A rejected meta yields null rather than an untagged item.
        if (!item.setItemMeta(meta)) return null;
        return item;
    }

    /**
     * Reads the list at "tool-enchantments.<toolId>" and parses it, checking each key against the
     * minecraft-namespace enchantment registry. It logs how many entries were dropped, then adds
     * each one with level restrictions ignored, so levels above the vanilla maximum stay. An entry
     * that throws is logged and skipped without stopping the rest.
     */
    private void applyConfiguredEnchantments(ItemMeta meta, String toolId) {
        List<String> configured = plugin.getConfig().getStringList("tool-enchantments." + toolId);
        List<ConfiguredEnchantment> parsed = ConfiguredEnchantmentParser.parse(configured,
            key -> Registry.ENCHANTMENT.get(NamespacedKey.minecraft(key)) != null);
        // The size difference is the count of dropped entries; for example, 3 configured and 2
        // parsed logs "Skipped 1 invalid enchantment entry".
        if (parsed.size() != configured.size()) {
            int skipped = configured.size() - parsed.size();
            plugin.getLogger().warning("Skipped " + skipped + " invalid enchantment entr"
                + (skipped == 1 ? "y" : "ies") + " for tool '" + toolId + "'.");
        }
        for (ConfiguredEnchantment configuredEnchantment : parsed) {
            try {
                Enchantment enchantment = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(configuredEnchantment.key()));
                if (enchantment != null) meta.addEnchant(enchantment, configuredEnchantment.level(), true);
            } catch (RuntimeException | LinkageError failure) {
                plugin.getLogger().warning("Could not apply enchantment '" + configuredEnchantment.key()
                    + "' to tool '" + toolId + "'.");
            }
        }
    }

    /**
     * Does nothing: custom-tools.yml is not reread. Enchantment lists and messages are read from
     * config on each use anyway.
     */
    public void reload() {
        // The catalog is built during construction.
    }
}
