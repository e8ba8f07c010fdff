/*
 * Turns admin inventory clicks and chat-prompt replies into menu screens and persisted changes to
 * crates, rewards, config settings and key grants. Inventory clicks enter through handle, which
 * re-checks the admin permission and dispatches on the AdminInventoryAction subtype. Each mutation
 * re-reads its crate or reward by exact ID, saves through the crate registry, tool manager or
 * config services, messages the player and reopens a menu. Every menu is built by open, which
 * issues a token from the shared session book, fills the inventory with panes and draws each
 * action slot through render. Chat prompts are started by beginPrompt and come back through
 * acceptPrompt into applyPrompt; onPlayerExit and clear drop both sessions and prompts.
 */
package com.quavaren.admin;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.config.AdminConfigCatalog;
import com.quavaren.admin.config.AdminConfigCategory;
import com.quavaren.admin.config.AdminConfigFileStore;
import com.quavaren.admin.config.AdminConfigMutationService;
import com.quavaren.admin.config.AdminConfigScalarType;
import com.quavaren.admin.config.AdminConfigSetting;
import com.quavaren.admin.config.AdminToolEnchantGroup;
import com.quavaren.admin.config.AdminToolEnchantPlanner;
import com.quavaren.admin.config.AfkZonePlacement;
import com.quavaren.admin.item.AdminItemRewardDraft;
import com.quavaren.admin.item.AdminItemSearchDraft;
import com.quavaren.boosters.FangBoosterDefinition;
import com.quavaren.boosters.FangBoosterRewardCodec;
import com.quavaren.crates.CrateDefinition;
import com.quavaren.crates.CrateMetadata;
import com.quavaren.crates.ExactYamlNumber;
import com.quavaren.crates.NpcBindingStartResult;
import com.quavaren.crates.NpcBindingStartStatus;
import com.quavaren.libs.common.item.AdminEnchantmentOption;
import com.quavaren.libs.common.item.AdminVanillaItemCatalog;
import com.quavaren.rewards.ItemRewardCodec;
import com.quavaren.rewards.ItemRewardDefinition;
import com.quavaren.rewards.ItemRewardEnchantment;
import com.quavaren.libs.common.tool.RewardOreSelection;
import com.quavaren.libs.common.tool.ToolAbilityCatalog;
import com.quavaren.libs.common.tool.ToolDefinition;
import com.quavaren.utils.ColorUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Drives the bounded admin GUI: menus, chat prompts and the changes they save. */
public final class AdminMenuController {
  /**
   * Lifetime of an ordinary menu session; open uses it for every layout whose consumeOnce() is
   * false.
   */
  private static final Duration MENU_TTL = Duration.ofMinutes(5);
  /**
   * Lifetime of a consume-once layout's session. The delete and grant lore in render promises 15
   * seconds, so that text must change with this value.
   */
  private static final Duration CONFIRM_TTL = Duration.ofSeconds(15);
  /**
   * Reply window handed to prompts.begin. The chat message in beginPrompt and the BeginPrompt lore
   * both spell out 60 seconds as literal text.
   */
  private static final Duration PROMPT_TTL = Duration.ofSeconds(60);
  /**
   * Second duration handed to prompts.begin alongside PROMPT_TTL.
   */
  private static final Duration DRAFT_TTL = Duration.ofMinutes(10);
  /**
   * Cap handed to the session book. When issuing a token throws, open logs it and tells the player
   * the menu is busy instead of opening anything.
   */
  private static final int MAX_ADMIN_SESSIONS = 256;
  /**
   * Cap on pending chat prompts handed to the prompt service; a refusal to begin surfaces in
   * beginPrompt's catch.
   */
  private static final int MAX_PROMPTS = 128;
  /**
   * Input length cap handed to the prompt service; acceptPrompt's error text quotes the same 1-128
   * range, so both must change together.
   */
  private static final int MAX_PROMPT_INPUT = 128;
  /**
   * Closed list of exact Material enum names offered by the ore picker. The same list goes to the
   * toggle planner and to RewardOreSelection.selected, so the picker, the saved selection and the
   * ticks drawn by render all agree on one catalog.
   */
  private static final List<String> ORE_KEYS = List.of(
      "COAL_ORE", "DEEPSLATE_COAL_ORE", "IRON_ORE", "DEEPSLATE_IRON_ORE",
      "GOLD_ORE", "DEEPSLATE_GOLD_ORE", "DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE",
      "EMERALD_ORE", "DEEPSLATE_EMERALD_ORE", "LAPIS_ORE", "DEEPSLATE_LAPIS_ORE",
      "REDSTONE_ORE", "DEEPSLATE_REDSTONE_ORE", "COPPER_ORE", "DEEPSLATE_COPPER_ORE",
      "NETHER_GOLD_ORE", "NETHER_QUARTZ_ORE", "ANCIENT_DEBRIS", "STONE", "DEEPSLATE", "NETHERRACK");
  /**
   * Source of the crate registry, tool manager, crate manager, data manager, NPC binding service,
   * logger and message config used throughout.
   */
  private final QuavaRenPlugin plugin;
  /**
   * Per-player menu tokens issued by open and cancelled on close, exit or permission loss.
   */
  private final AdminSessionBook sessions;
  /**
   * Pending chat prompts keyed by player UUID, each carrying the AdminPromptDraft that applyPrompt
   * later acts on.
   */
  private final AdminPromptService<AdminPromptDraft> prompts;
  /**
   * Reads durable config values and enchantment lists; used both when saving and when rendering
   * config slots.
   */
  private final AdminConfigFileStore configStore;
  /**
   * Writes config changes and applies them to the live plugin; its Result is turned into player
   * messages by reportConfigResult.
   */
  private final AdminConfigMutationService configMutations;

  /**
   * Both bounded stores use the wall clock; the prompt service also gets Bukkit::isPrimaryThread.
   * The plugin must already hold its config store and mutation service, because a null from either
   * getter makes construction throw a NullPointerException.
   */
  public AdminMenuController(QuavaRenPlugin plugin) {
    this.plugin = Objects.requireNonNull(plugin, "plugin");
    this.sessions = new AdminSessionBook(System::currentTimeMillis, MAX_ADMIN_SESSIONS);
    this.prompts = new AdminPromptService<>(
        System::currentTimeMillis, Bukkit::isPrimaryThread, MAX_PROMPTS, MAX_PROMPT_INPUT);
    this.configStore = Objects.requireNonNull(
        plugin.getAdminConfigStore(), "plugin admin config store");
    this.configMutations = Objects.requireNonNull(
        plugin.getAdminConfigMutationService(), "plugin admin config mutation service");
  }

  /**
   * Entry point for the hub; a player who lost the permission gets the loss handling in
   * requirePermission and nothing opens.
   */
  public void openHub(Player player) {
    if (requirePermission(player)) {
      open(player, AdminMenuLayouts.hub());
    }
  }

  /**
   * Draws the list from a registry snapshot taken now; archived selects the archived or the active
   * listing and page is passed on as given.
   */
  public void openCrates(Player player, boolean archived, int page) {
    if (!requirePermission(player)) {
      return;
    }
    open(player, AdminMenuLayouts.crates(plugin.getCrateRegistry().snapshot(), archived, page));
  }

  /**
   * A crate that vanished since the last click reports that and falls back to page 0 of the active
   * list rather than the page the player came from.
   */
  public void openCrate(Player player, String crateId, int returnPage) {
    if (!requirePermission(player)) {
      return;
    }
    CrateDefinition crate = plugin.getCrateRegistry().findById(crateId).orElse(null);
    if (crate == null) {
      message(player, "&cThat exact crate no longer exists.");
      openCrates(player, false, 0);
      return;
    }
    open(player, AdminMenuLayouts.crateDetail(crate, returnPage));
  }

  /**
   * currentCrate covers both the permission check and the missing-crate fallback, so a null here
   * means a menu was already handled.
   */
  public void openCrateSection(Player player, AdminInventoryAction.OpenCrateSection action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate != null) {
      open(player, AdminMenuLayouts.crateSection(crate, action.section(), action.page()));
    }
  }

  /**
   * The layout receives whether the NPC binding service currently holds a session for this player,
   * read at the moment the menu opens.
   */
  public void openBindings(Player player, String crateId, int page) {
    if (!requirePermission(player)) {
      return;
    }
    CrateDefinition crate = plugin.getCrateRegistry().findById(crateId).orElse(null);
    if (crate == null) {
      message(player, "&cThat exact crate no longer exists.");
      openCrates(player, false, 0);
      return;
    }
    open(player, AdminMenuLayouts.bindings(
        crate, page, plugin.getNpcBindingService().hasSession(player.getUniqueId())));
  }

  /**
   * Only the crate's existence is checked here; the material list is rebuilt on every call from
   * the whole Material enum, keeping item materials other than air, sorted by enum name.
   */
  public void openIconPicker(Player player, String crateId, int returnPage, int materialPage) {
    if (!requirePermission(player)) {
      return;
    }
    if (plugin.getCrateRegistry().findById(crateId).isEmpty()) {
      message(player, "&cThat exact crate no longer exists.");
      openCrates(player, false, 0);
      return;
    }
    List<String> materials = Arrays.stream(Material.values())
        .filter(Material::isItem)
        .filter(candidate -> !candidate.isAir())
        .map(Material::name)
        .sorted()
        .toList();
    open(player, AdminMenuLayouts.iconPicker(
        crateId, returnPage, materialPage, materials));
  }

  /**
   * Reward list for one crate at the given page, after the permission and existence checks in
   * currentCrate.
   */
  public void openRewards(Player player, String crateId, int page) {
    CrateDefinition crate = currentCrate(player, crateId);
    if (crate != null) {
      open(player, AdminMenuLayouts.rewards(crate, page));
    }
  }

  /**
   * Add-reward menu for one crate; the same currentCrate guard applies.
   */
  public void openAddReward(Player player, String crateId, int page) {
    CrateDefinition crate = currentCrate(player, crateId);
    if (crate != null) {
      open(player, AdminMenuLayouts.addReward(crate, page));
    }
  }

  /**
   * Chooses between the vanilla item editor and the generic reward detail screen based on the
   * reward's "type" field, after confirming the reward ID still exists in the crate.
   */
  public void openReward(Player player, String crateId, String rewardId, int page) {
    CrateDefinition crate = currentCrate(player, crateId);
    if (crate == null) {
      return;
    }
    if (findReward(crate, rewardId).isEmpty()) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, crateId, page);
      return;
    }
    // The emptiness check just above makes this orElseThrow succeed.
    Map<String, Object> reward = findReward(crate, rewardId).orElseThrow();
    String type = String.valueOf(reward.get("type"));
    // && binds tighter than ||, so this reads: type ITEM, or (type names a Material and is not
    // SPAWNER). "ITEM" and "DIAMOND_SWORD" open the editor; "SPAWNER" and type strings that name
    // no material open rewardDetail.
    if ("ITEM".equals(type) || Material.matchMaterial(type) != null && !"SPAWNER".equals(type)) {
      // A reward that cannot be turned into a draft returns the player to the reward list instead
      // of opening a broken editor.
      AdminItemRewardDraft draft = itemDraft(crateId, rewardId, page, reward).orElse(null);
      if (draft == null) {
        message(player, "&cThat vanilla reward could not be loaded into the editor.");
        openRewards(player, crateId, page);
        return;
      }
      open(player, AdminMenuLayouts.itemEditor(draft));
      return;
    }
    open(player, AdminMenuLayouts.rewardDetail(crate, rewardId, page));
  }

  /**
   * Search results are computed here from the catalog with the action's category and query and
   * handed to the layout with the page, so paging through the results reruns the same search.
   */
  public void openItemPicker(Player player, AdminInventoryAction.OpenItemPicker action) {
    if (currentCrate(player, action.draft().crateId()) == null) {
      return;
    }
    open(player, AdminMenuLayouts.itemPicker(
        action.draft(), action.category(), action.query(), action.page(),
        AdminVanillaItemCatalog.search(action.category(), action.query())));
  }

  /**
   * A draft without a reward ID is a new reward and skips the existence check; a draft for an
   * existing reward is dropped if that reward was deleted meanwhile, so its edits are not shown
   * against nothing.
   */
  public void openItemEditor(Player player, AdminItemRewardDraft draft) {
    CrateDefinition crate = currentCrate(player, draft.crateId());
    if (crate == null) {
      return;
    }
    if (draft.rewardId().isPresent()
        && findReward(crate, draft.rewardId().orElseThrow()).isEmpty()) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, draft.crateId(), draft.returnPage());
      return;
    }
    open(player, AdminMenuLayouts.itemEditor(draft));
  }

  /**
   * Lists only minecraft-namespace enchantments that accept a one-item stack of the draft's
   * material and whose key path contains the lower-cased query; the list is sorted by full key.
   * Material.valueOf throws for a material name that is not an enum constant, which handle's catch
   * reports.
   */
  public void openItemEnchantments(Player player, AdminInventoryAction.OpenItemEnchantments action) {
    if (currentCrate(player, action.draft().crateId()) == null) {
      return;
    }
    String query = action.query().toLowerCase(Locale.ROOT);
    ItemStack selectedItem =
        new ItemStack(Material.valueOf(action.draft().item().material()));
    // Maximum level is floored at 1, so an enchantment reporting 0 still offers level 1 in the
    // list.
    List<AdminEnchantmentOption> options = Registry.ENCHANTMENT.stream()
        .filter(enchantment -> "minecraft".equals(enchantment.getKey().getNamespace()))
        .filter(enchantment -> enchantment.canEnchantItem(selectedItem))
        .filter(enchantment -> query.isBlank() || enchantment.getKey().getKey().contains(query))
        .sorted(Comparator.comparing(enchantment -> enchantment.getKey().toString()))
        .map(enchantment -> new AdminEnchantmentOption(
            enchantment.getKey().toString(), Math.max(1, enchantment.getMaxLevel())))
        .toList();
    open(player, AdminMenuLayouts.itemEnchantments(
        action.draft(), action.query(), action.page(), options));
  }

  /**
   * Trim patterns are matched on the full key string, namespace included, so a query of "coast"
   * matches "minecraft:coast" and a query of "minecraft" matches every entry.
   */
  public void openTrimPatterns(Player player, AdminInventoryAction.OpenTrimPatterns action) {
    if (currentCrate(player, action.draft().crateId()) == null) {
      return;
    }
    String query = action.query().toLowerCase(Locale.ROOT);
    List<String> patterns = Registry.TRIM_PATTERN.stream()
        .map(pattern -> pattern.getKey().toString())
        .filter(key -> key.startsWith("minecraft:"))
        .filter(key -> query.isBlank() || key.contains(query))
        .sorted()
        .toList();
    open(player, AdminMenuLayouts.trimPatterns(
        action.draft(), action.query(), action.page(), patterns));
  }

  /**
   * Trim materials have no query; every minecraft-namespace material is listed in key order.
   */
  public void openTrimMaterials(Player player, AdminInventoryAction.OpenTrimMaterials action) {
    if (currentCrate(player, action.draft().crateId()) == null) {
      return;
    }
    List<String> materials = Registry.TRIM_MATERIAL.stream()
        .map(material -> material.getKey().toString())
        .filter(key -> key.startsWith("minecraft:"))
        .sorted()
        .toList();
    open(player, AdminMenuLayouts.trimMaterials(action.draft(), action.page(), materials));
  }

  /**
   * An existing reward is looked up through require here after currentCrate already proved the
   * crate exists; a reward deleted meanwhile sends the player back to the reward list.
   */
  public void openToolPicker(Player player, AdminInventoryAction.OpenToolPicker action) {
    if (currentCrate(player, action.crateId()) == null) {
      return;
    }
    if (action.rewardId().isPresent()
        && plugin.getCrateRegistry().require(action.crateId()).rewards().stream().noneMatch(
            reward -> action.rewardId().orElseThrow().equals(reward.get("reward-id")))) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.returnPage());
      return;
    }
    open(player, AdminMenuLayouts.toolCategories(
        action.crateId(), action.rewardId(), action.returnPage()));
  }

  /**
   * The full catalog of definitions is handed over together with the chosen category and both page
   * numbers.
   */
  public void openToolCategory(Player player, AdminInventoryAction.OpenToolCategory action) {
    if (currentCrate(player, action.crateId()) == null) {
      return;
    }
    open(player, AdminMenuLayouts.toolPicker(
        action.crateId(), action.rewardId(), action.category(), action.returnPage(),
        action.toolPage(), plugin.getToolManager().getCatalog().definitions()));
  }

  /**
   * First step of the custom tool flow; also the fallback target when a chosen base material is
   * refused.
   */
  private void beginCustomTool(Player player, AdminInventoryAction.BeginCustomTool action) {
    if (currentCrate(player, action.crateId()) == null) {
      return;
    }
    open(player, AdminMenuLayouts.customToolCategories(
        action.crateId(), action.rewardId(), action.returnPage()));
  }

  /**
   * Materials offered for a category come from CustomToolMaterialCatalog and are paged by the
   * action's materialPage.
   */
  private void openCustomToolMaterials(
      Player player, AdminInventoryAction.SelectCustomToolCategory action) {
    if (currentCrate(player, action.crateId()) == null) {
      return;
    }
    open(player, AdminMenuLayouts.customToolMaterials(
        action.crateId(), action.rewardId(), action.returnPage(), action.category(),
        action.materialPage(), CustomToolMaterialCatalog.materials(action.category())));
  }

  /**
   * The category membership test throws into the method's own catch, so an off-list material and
   * any failure while building a draft from the blank item end at the same message and return to
   * category choice.
   */
  private void openCustomToolAbilities(
      Player player, AdminInventoryAction.SelectCustomToolMaterial action) {
    if (currentCrate(player, action.crateId()) == null) {
      return;
    }
    try {
      if (!CustomToolMaterialCatalog.materials(action.category()).contains(action.materialKey())) {
        throw new IllegalArgumentException("That material is not available for this category");
      }
      // The draft is built from a blank catalog item for the material and then given the chosen
      // category before the ability screen opens.
      var selected = com.quavaren.libs.common.tool.CustomToolDraft.fromHeldItem(
          CustomToolMaterialCatalog.blankItem(action.materialKey())).withCategory(action.category());
      open(player, AdminMenuLayouts.customToolAbilities(
          action.crateId(), action.rewardId(), action.returnPage(), selected));
    } catch (RuntimeException invalid) {
      message(player, "&cThat material is not compatible with this Wolf item category.");
      beginCustomTool(player, new AdminInventoryAction.BeginCustomTool(
          action.crateId(), action.rewardId(), action.returnPage()));
    }
  }

  /**
   * Saves a new custom tool and then, by calling saveToolReward, adds it as a reward or puts it in
   * place of the reward being edited. A failure in the tool save is logged as a warning and
   * returns to the tool picker on page 0.
   */
  private void saveCustomTool(Player player, AdminInventoryAction.SaveCustomTool action) {
    if (currentCrate(player, action.crateId()) == null) {
      return;
    }
    try {
      // Fallback name: the material name with dots and dashes turned into spaces; underscores
      // stay, so DIAMOND_PICKAXE stays DIAMOND_PICKAXE.
      String materialName = display(action.draft().item().material());
      // A JSON display name is deserialized with Gson and flattened to plain text; a blank result
      // falls back to the material name.
      String itemName = action.draft().item().displayNameJson()
          .map(json -> net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
              .plainText().serialize(
                  net.kyori.adventure.text.serializer.gson.GsonComponentSerializer.gson()
                      .deserialize(json)))
          .filter(name -> !name.isBlank()).orElse(materialName);
      // ID is "custom-", the lower-cased material with underscores as dashes, the ability's
      // persistent ID and the first 8 UUID characters. DIAMOND_PICKAXE with ability ID "vein" and
      // UUID "1a2b3c4d-…" gives "custom-diamond-pickaxe-vein-1a2b3c4d".
      String id = "custom-" + action.draft().item().material()
          .toLowerCase(Locale.ROOT).replace('_', '-') + '-'
          + action.ability().persistentId() + '-'
          + UUID.randomUUID().toString().substring(0, 8);
      var definition = action.draft().build(id, itemName, action.ability());
      plugin.getToolManager().saveCustomTool(definition);
      message(player, "&aSaved custom Wolf item " + itemName
          + " with one " + ToolAbilityCatalog.definition(action.ability()).displayName()
          + " ability.");
      // Runs only after saveCustomTool returned; saveToolReward handles its own failures and
      // reopens the reward list, and the saved tool stays saved in that case.
      saveToolReward(player, new AdminInventoryAction.SelectToolReward(
          action.crateId(), action.rewardId(), id, action.returnPage()));
    } catch (IOException | RuntimeException failure) {
      plugin.getLogger().log(Level.WARNING, "Could not save custom Wolf item", failure);
      message(player, "&cThe custom Wolf item could not be saved: " + failure.getMessage());
      openToolPicker(player, new AdminInventoryAction.OpenToolPicker(
          action.crateId(), action.rewardId(), action.returnPage(), 0));
    }
  }

  /**
   * Preview of all rewards in a crate at the given page.
   */
  public void openRewardPreview(Player player, String crateId, int page) {
    CrateDefinition crate = currentCrate(player, crateId);
    if (crate != null) {
      open(player, AdminMenuLayouts.previewRewards(crate, page));
    }
  }

  /**
   * Preview of one reward; a reward deleted meanwhile returns to the reward list.
   */
  public void openRewardPreview(Player player, String crateId, String rewardId, int page) {
    CrateDefinition crate = currentCrate(player, crateId);
    if (crate == null) {
      return;
    }
    if (findReward(crate, rewardId).isEmpty()) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, crateId, page);
      return;
    }
    open(player, AdminMenuLayouts.rewardPreview(crate, rewardId, page));
  }

  /**
   * Config category menus need only the permission; the settings shown come from the layout for
   * that category.
   */
  public void openConfig(Player player, AdminConfigCategory category, int page) {
    if (!requirePermission(player)) {
      return;
    }
    open(player, AdminMenuLayouts.configCategory(category, page));
  }

  public void openToolEnchantGroups(Player player, int page) {
    if (!requirePermission(player)) {
      return;
    }
    open(player, AdminMenuLayouts.toolEnchantGroups(page));
  }

  /**
   * A group needs both a catalog entry under "tool-enchantment.<toolId>" and a live tool
   * definition; missing either returns to page 0 of the groups list.
   */
  public void openToolEnchants(Player player, String toolId, int page) {
    if (!requirePermission(player)) {
      return;
    }
    AdminToolEnchantGroup group = enchantmentGroup(toolId).orElse(null);
    if (group == null || plugin.getToolManager().findToolDefinition(toolId).isEmpty()) {
      message(player, "&cThat canonical tool enchantment group no longer exists.");
      openToolEnchantGroups(player, 0);
      return;
    }
    // The layout is handed every minecraft-namespace enchantment key, sorted, as candidates for
    // this tool's group.
    open(player, AdminMenuLayouts.toolEnchants(toolId, page, vanillaEnchantmentKeys()));
  }

  /**
   * Single dispatch for inventory clicks. Permission is re-checked per click, then the first
   * matching action type handles it. Any RuntimeException or LinkageError escaping a branch is
   * logged with the player's UUID and reported with one generic message; no menu is reopened from
   * this catch.
   */
  public void handle(Player player, AdminInventoryAction action, AdminClickGesture gesture) {
    if (!requirePermission(player)) {
      return;
    }
    try {
      if (action instanceof AdminInventoryAction.OpenHub) {
        openHub(player);
      } else if (action instanceof AdminInventoryAction.OpenCrates openCrates) {
        openCrates(player, openCrates.archived(), openCrates.page());
      } else if (action instanceof AdminInventoryAction.OpenCrate openCrate) {
        openCrate(player, openCrate.crateId(), openCrate.page());
      } else if (action instanceof AdminInventoryAction.OpenCrateSection openCrateSection) {
        openCrateSection(player, openCrateSection);
      } else if (action instanceof AdminInventoryAction.BeginPrompt beginPrompt) {
        // The draft prepared by the layout is registered as a chat prompt; beginPrompt closes the
        // inventory on success.
        beginPrompt(player, beginPrompt.draft());
      } else if (action instanceof AdminInventoryAction.ToggleCrateEnabled toggleCrateEnabled) {
        updateCrateMetadata(
            player,
            toggleCrateEnabled.crateId(),
            toggleCrateEnabled.returnPage(),
            AdminCrateMutationPlanner::toggleEnabled,
            "crate enabled state");
      } else if (action instanceof AdminInventoryAction.ToggleCrateShop toggleCrateShop) {
        updateCrateMetadata(
            player,
            toggleCrateShop.crateId(),
            toggleCrateShop.returnPage(),
            AdminCrateMutationPlanner::toggleShop,
            "crate shop state");
      } else if (action instanceof AdminInventoryAction.ToggleHourlyDrop toggleHourlyDrop) {
        updateCrateMetadata(
            player,
            toggleHourlyDrop.crateId(),
            toggleHourlyDrop.returnPage(),
            AdminCrateMutationPlanner::toggleHourly,
            "crate hourly-drop state");
      } else if (action instanceof AdminInventoryAction.AdjustHourlyAmount adjustHourlyAmount) {
        // LEFT adds one and every other gesture subtracts one; the planner receives only this
        // sign.
        int direction = gesture == AdminClickGesture.LEFT ? 1 : -1;
        updateCrateMetadata(
            player,
            adjustHourlyAmount.crateId(),
            adjustHourlyAmount.returnPage(),
            crate -> AdminCrateMutationPlanner.adjustHourlyAmount(crate, direction),
            "crate hourly-drop amount");
      } else if (action instanceof AdminInventoryAction.SetCrateIconFromHand setCrateIconFromHand) {
        setIconFromHand(player, setCrateIconFromHand);
      } else if (action instanceof AdminInventoryAction.SetCrateIcon setCrateIcon) {
        // The typed material key is passed straight to the planner; render draws this slot with
        // material() and a CHEST fallback.
        updateCrateMetadata(
            player,
            setCrateIcon.crateId(),
            setCrateIcon.returnPage(),
            crate -> AdminCrateMutationPlanner.withIcon(crate, setCrateIcon.materialKey()),
            "crate icon");
      } else if (action instanceof AdminInventoryAction.OpenIconPicker openIconPicker) {
        openIconPicker(
            player,
            openIconPicker.crateId(),
            openIconPicker.returnPage(),
            openIconPicker.materialPage());
      } else if (action instanceof AdminInventoryAction.ArchiveCrate archiveCrate) {
        // Archive and restore share one method and differ only by the boolean flag.
        archiveCrate(player, archiveCrate.crateId(), archiveCrate.page(), true);
      } else if (action instanceof AdminInventoryAction.RestoreCrate restoreCrate) {
        archiveCrate(player, restoreCrate.crateId(), restoreCrate.page(), false);
      } else if (action instanceof AdminInventoryAction.RequestDeleteCrate requestDeleteCrate) {
        requestDeleteCrate(player, requestDeleteCrate);
      } else if (action instanceof AdminInventoryAction.DeleteCrate deleteCrate) {
        deleteCrate(player, deleteCrate);
      } else if (action instanceof AdminInventoryAction.MoveCrate moveCrate) {
        moveCrate(player, moveCrate);
      } else if (action instanceof AdminInventoryAction.OpenBindings openBindings) {
        openBindings(player, openBindings.crateId(), openBindings.page());
      } else if (action instanceof AdminInventoryAction.BeginNpcBinding beginNpcBinding) {
        beginNpcBinding(player, beginNpcBinding);
      } else if (action instanceof AdminInventoryAction.CancelNpcBinding cancelNpcBinding) {
        // Cancelling needs no crate check; the bindings screen is reopened for the crate the
        // action carried.
        plugin.getNpcBindingService().cancel(player.getUniqueId());
        message(player, "&7FancyNPC binding cancelled.");
        openBindings(player, cancelNpcBinding.crateId(), cancelNpcBinding.page());
      } else if (action instanceof AdminInventoryAction.UnbindNpc unbindNpc) {
        unbindNpc(player, unbindNpc);
      } else if (action instanceof AdminInventoryAction.OpenRewards openRewards) {
        openRewards(player, openRewards.crateId(), openRewards.page());
      } else if (action instanceof AdminInventoryAction.OpenAddReward openAddReward) {
        openAddReward(player, openAddReward.crateId(), openAddReward.page());
      } else if (action instanceof AdminInventoryAction.OpenItemPicker openItemPicker) {
        openItemPicker(player, openItemPicker);
      } else if (action instanceof AdminInventoryAction.NavigatePage navigatePage) {
        // Page buttons wrap another action, which is dispatched through this same method with the
        // original gesture, so paging reuses the normal branches and their checks.
        handle(player, navigatePage.destination(), gesture);
      } else if (action instanceof AdminInventoryAction.SelectItemMaterial selectItemMaterial) {
        // The new draft is built with a filter that keeps only enchantments the new material
        // supports, as judged by supportsItemEnchantment.
        AdminItemRewardDraft changed = selectItemMaterial.draft().withMaterial(
            selectItemMaterial.materialKey(),
            key -> supportsItemEnchantment(selectItemMaterial.materialKey(), key));
        // Enchantment keys that survived the material change.
        List<String> retained = changed.item().enchantments().stream()
            .map(ItemRewardEnchantment::key).toList();
        // Old keys missing from the retained list, with "minecraft:" cut off for display. Old
        // [minecraft:sharpness, minecraft:unbreaking] and retained [minecraft:unbreaking] give
        // "sharpness". The cut assumes each key carries that prefix; a shorter key throws into the
        // outer catch.
        List<String> removed = selectItemMaterial.draft().item().enchantments().stream()
            .map(ItemRewardEnchantment::key)
            .filter(key -> !retained.contains(key))
            .map(key -> display(key.substring("minecraft:".length()))).toList();
        if (!removed.isEmpty()) {
          message(player, "&eChanged to &f" + display(selectItemMaterial.materialKey())
              + "&e; removed incompatible enchantments: &f" + String.join(", ", removed));
        } else if (selectItemMaterial.draft().item().displayNameJson().isPresent()) {
          message(player, "&aChanged to &f" + display(selectItemMaterial.materialKey())
              + "&a and reset the old custom name.");
        }
        openItemEditor(player, changed);
      } else if (action instanceof AdminInventoryAction.OpenItemEditor openItemEditor) {
        openItemEditor(player, openItemEditor.draft());
      } else if (action instanceof AdminInventoryAction.PreviewItemDraft) {
        // Display-only slot.
        return;
      } else if (action instanceof AdminInventoryAction.AdjustItemAmount adjustItemAmount) {
        // Amount moves by one and is clamped to 1..max(1, max stack size). At 64 on a 64-stack
        // material a left click gives 65, clamped to 64; at 1 a right click gives 0, clamped to 1;
        // a 1-stack sword stays at 1.
        int amount = adjustItemAmount.draft().item().amount() + (gesture == AdminClickGesture.LEFT ? 1 : -1);
        int maximum = Math.max(1,
            Material.valueOf(adjustItemAmount.draft().item().material()).getMaxStackSize());
        openItemEditor(player, adjustItemAmount.draft().withAmount(
            Math.max(1, Math.min(maximum, amount))));
      } else if (action instanceof AdminInventoryAction.OpenItemEnchantments openItemEnchantments) {
        openItemEnchantments(player, openItemEnchantments);
      } else if (action instanceof AdminInventoryAction.AdjustItemEnchantment adjustItemEnchantment) {
        // Current level of this enchantment on the draft, 0 when absent.
        int current = adjustItemEnchantment.draft().item().enchantments().stream()
            .filter(enchantment -> enchantment.key().equals(adjustItemEnchantment.enchantmentKey()))
            .mapToInt(ItemRewardEnchantment::level)
            .findFirst().orElse(0);
        // Right removes it; left steps the level up and wraps to 1 after the maximum. Maximum 3:
        // 0→1, 2→3, 3→1. The support filter is passed so an unsupported key is not added.
        AdminItemRewardDraft changed = gesture == AdminClickGesture.RIGHT
            ? adjustItemEnchantment.draft().withoutEnchantment(adjustItemEnchantment.enchantmentKey())
            : adjustItemEnchantment.draft().withEnchantment(
                adjustItemEnchantment.enchantmentKey(),
                current >= adjustItemEnchantment.maximumLevel() ? 1 : current + 1,
                key -> supportsItemEnchantment(adjustItemEnchantment.draft().item().material(), key));
        // The list reopens with the same query and page so the player keeps their place.
        openItemEnchantments(player, new AdminInventoryAction.OpenItemEnchantments(
            changed, adjustItemEnchantment.query(), adjustItemEnchantment.page()));
      } else if (action instanceof AdminInventoryAction.OpenTrimPatterns openTrimPatterns) {
        openTrimPatterns(player, openTrimPatterns);
      } else if (action instanceof AdminInventoryAction.SelectTrimPattern selectTrimPattern) {
        // Pattern and material choices return straight to the editor with the changed draft;
        // nothing is saved until Save Reward.
        openItemEditor(player, selectTrimPattern.draft().withTrimPattern(selectTrimPattern.patternKey()));
      } else if (action instanceof AdminInventoryAction.OpenTrimMaterials openTrimMaterials) {
        openTrimMaterials(player, openTrimMaterials);
      } else if (action instanceof AdminInventoryAction.SelectTrimMaterial selectTrimMaterial) {
        openItemEditor(player, selectTrimMaterial.draft().withTrimMaterial(selectTrimMaterial.materialKey()));
      } else if (action instanceof AdminInventoryAction.SaveItemReward saveItemReward) {
        saveItemReward(player, saveItemReward.draft());
      } else if (action instanceof AdminInventoryAction.EditReward editReward) {
        // Right-click previews the reward; any other gesture opens it for editing.
        if (gesture == AdminClickGesture.RIGHT) {
          openRewardPreview(player, editReward.crateId(), editReward.rewardId(), editReward.page());
        } else {
          openReward(player, editReward.crateId(), editReward.rewardId(), editReward.page());
        }
      } else if (action instanceof AdminInventoryAction.AddHeldReward addHeldReward) {
        // An empty reward ID means a new reward; a present one replaces that exact reward.
        saveHeldReward(
            player, addHeldReward.crateId(), Optional.empty(), addHeldReward.page());
      } else if (action instanceof AdminInventoryAction.AddFangBooster addFangBooster) {
        saveFangBooster(player, addFangBooster);
      } else if (action instanceof AdminInventoryAction.ReplaceHeldReward replaceHeldReward) {
        saveHeldReward(
            player,
            replaceHeldReward.crateId(),
            Optional.of(replaceHeldReward.rewardId()),
            replaceHeldReward.page());
      } else if (action instanceof AdminInventoryAction.OpenToolPicker openToolPicker) {
        openToolPicker(player, openToolPicker);
      } else if (action instanceof AdminInventoryAction.OpenToolCategory openToolCategory) {
        openToolCategory(player, openToolCategory);
      } else if (action instanceof AdminInventoryAction.BeginCustomTool beginCustomTool) {
        beginCustomTool(player, beginCustomTool);
      } else if (action instanceof AdminInventoryAction.SelectCustomToolCategory selectCustomToolCategory) {
        openCustomToolMaterials(player, selectCustomToolCategory);
      } else if (action instanceof AdminInventoryAction.SelectCustomToolMaterial selectCustomToolMaterial) {
        openCustomToolAbilities(player, selectCustomToolMaterial);
      } else if (action instanceof AdminInventoryAction.SaveCustomTool saveCustomTool) {
        saveCustomTool(player, saveCustomTool);
      } else if (action instanceof AdminInventoryAction.SelectToolReward selectToolReward) {
        saveToolReward(player, selectToolReward);
      } else if (action instanceof AdminInventoryAction.AdjustRewardDays adjustRewardDays) {
        adjustRewardDays(player, adjustRewardDays, gesture);
      } else if (action instanceof AdminInventoryAction.AdjustFangBoosterMultiplier adjustFangBoosterMultiplier) {
        adjustFangBoosterMultiplier(player, adjustFangBoosterMultiplier, gesture);
      } else if (action instanceof AdminInventoryAction.AdjustFangBoosterDuration adjustFangBoosterDuration) {
        adjustFangBoosterDuration(player, adjustFangBoosterDuration, gesture);
      } else if (action instanceof AdminInventoryAction.OpenOrePicker openOrePicker) {
        openOrePicker(player, openOrePicker);
      } else if (action instanceof AdminInventoryAction.ToggleRewardOre toggleRewardOre) {
        toggleRewardOre(player, toggleRewardOre);
      } else if (action instanceof AdminInventoryAction.DuplicateReward duplicateReward) {
        duplicateReward(player, duplicateReward);
      } else if (action instanceof AdminInventoryAction.MoveReward moveReward) {
        moveReward(player, moveReward);
      } else if (action instanceof AdminInventoryAction.ConfirmDeleteReward confirmDeleteReward) {
        requestDeleteReward(player, confirmDeleteReward);
      } else if (action instanceof AdminInventoryAction.DeleteReward deleteReward) {
        deleteReward(player, deleteReward);
      } else if (action instanceof AdminInventoryAction.PreviewCrate previewCrate) {
        openRewardPreview(player, previewCrate.crateId(), previewCrate.page());
      } else if (action instanceof AdminInventoryAction.PreviewRewards previewRewards) {
        openRewardPreview(player, previewRewards.crateId(), previewRewards.page());
      } else if (action instanceof AdminInventoryAction.PreviewReward) {
        // Display-only slot.
        return;
      } else if (action instanceof AdminInventoryAction.OpenConfig openConfig) {
        openConfig(player, openConfig.category(), openConfig.page());
      } else if (action instanceof AdminInventoryAction.EditConfigSetting editConfigSetting) {
        editConfigSetting(player, editConfigSetting);
      } else if (action instanceof AdminInventoryAction.ToggleConfigSetting toggleConfigSetting) {
        toggleConfigSetting(player, toggleConfigSetting);
      } else if (action instanceof AdminInventoryAction.CaptureAfkZone captureAfkZone) {
        captureAfkZone(player, captureAfkZone.page());
      } else if (action instanceof AdminInventoryAction.OpenToolEnchantGroups openToolEnchantGroups) {
        openToolEnchantGroups(player, openToolEnchantGroups.page());
      } else if (action instanceof AdminInventoryAction.OpenToolEnchants openToolEnchants) {
        openToolEnchants(player, openToolEnchants.toolId(), openToolEnchants.page());
      } else if (action instanceof AdminInventoryAction.AdjustToolEnchant adjustToolEnchant) {
        adjustToolEnchant(player, adjustToolEnchant, gesture);
      } else if (action instanceof AdminInventoryAction.OpenGrantCrates openGrantCrates) {
        openGrantCrates(player, openGrantCrates.page());
      } else if (action instanceof AdminInventoryAction.ChooseGrantCrate chooseGrantCrate) {
        chooseGrantCrate(player, chooseGrantCrate.crateId());
      } else if (action instanceof AdminInventoryAction.OpenGrantPlayers openGrantPlayers) {
        openGrantPlayers(player, openGrantPlayers.draft());
      } else if (action instanceof AdminInventoryAction.ToggleGrantTarget toggleGrantTarget) {
        // Toggling rebuilds the draft and redraws the players screen; nothing is stored until the
        // grant executes.
        openGrantPlayers(
            player, toggleGrantTarget.draft().toggleTarget(toggleGrantTarget.targetId()));
      } else if (action instanceof AdminInventoryAction.AdjustGrantAmount adjustGrantAmount) {
        // LEFT adds one, any other gesture subtracts one; AdminGrantDraftPlanner receives the sign
        // and the current draft.
        int direction = gesture == AdminClickGesture.LEFT ? 1 : -1;
        openGrantPlayers(
            player, AdminGrantDraftPlanner.adjustAmount(adjustGrantAmount.draft(), direction));
      } else if (action instanceof AdminInventoryAction.RequestGrantConfirmation requestGrantConfirmation) {
        requestGrantConfirmation(player, requestGrantConfirmation.draft());
      } else if (action instanceof AdminInventoryAction.ExecuteGrant executeGrant) {
        executeKeyGrant(player, executeGrant.draft());
      }
    } catch (RuntimeException | LinkageError failure) {
      plugin.getLogger().log(
          Level.SEVERE,
          "Admin action failed safely for " + player.getUniqueId(),
          failure);
      message(player, "&cThat admin action failed safely; nothing was changed.");
    }
  }

  /**
   * Reads the pending prompt token without consuming it.
   */
  public Optional<AdminPromptToken> promptToken(UUID playerId) {
    return prompts.peek(playerId);
  }

  /**
   * Routes a chat reply. Lost permission cancels the prompt silently. CANCELLED returns to the
   * draft's context or the hub; TOO_LONG and INVALID_INPUT only warn; any other status other than
   * ACCEPTED is reported as expired or replaced. Only ACCEPTED reaches applyPrompt with the draft
   * and the input.
   */
  public void acceptPrompt(Player player, UUID token, String rawInput) {
    if (!requirePermission(player)) {
      prompts.cancel(player.getUniqueId());
      return;
    }
    AdminPromptResult<AdminPromptDraft> result =
        prompts.consume(player.getUniqueId(), token, rawInput);
    if (result.status() == AdminPromptStatus.CANCELLED) {
      message(player, "&7Prompt cancelled.");
      result.draft().ifPresentOrElse(
          draft -> returnToPromptContext(player, draft),
          () -> openHub(player));
      return;
    }
    if (result.status() == AdminPromptStatus.TOO_LONG
        || result.status() == AdminPromptStatus.INVALID_INPUT) {
      message(player, "&cInvalid input. Use 1-128 visible characters or type exactly 'cancel'.");
      return;
    }
    if (result.status() != AdminPromptStatus.ACCEPTED) {
      message(player, "&cThat prompt expired or was replaced; nothing was changed.");
      return;
    }
    // ACCEPTED results are expected to carry both the draft and the input; either missing throws
    // here.
    applyPrompt(player, result.draft().orElseThrow(), result.input().orElseThrow());
  }

  /**
   * Drops only the session matching this token, leaving any newer session for the same player in
   * place.
   */
  public void closeInventorySession(UUID playerId, UUID token) {
    sessions.cancel(playerId, token);
  }

  /**
   * Drops all menu sessions and the pending prompt for the player; requirePermission also calls
   * this when the permission is gone.
   */
  public void onPlayerExit(UUID playerId) {
    sessions.cancel(playerId);
    prompts.cancel(playerId);
  }

  /**
   * Empties both bounded stores for every player at once.
   */
  public void clear() {
    sessions.clear();
    prompts.clear();
  }

  /**
   * Exposes the same session book that open issues tokens from.
   */
  public AdminSessionBook sessions() {
    return sessions;
  }

  /**
   * Shared path for crate metadata edits. The crate is re-read by ID, the edit function derives
   * new metadata from it, and updateMetadataAndSave persists it. A RuntimeException thrown by the
   * edit function itself lands in the same catch and is logged as a persistence failure. Both
   * outcomes reopen the crate detail at returnPage.
   */
  private void updateCrateMetadata(
      Player player,
      String crateId,
      int returnPage,
      Function<CrateDefinition, CrateMetadata> edit,
      String operation) {
    CrateDefinition current = plugin.getCrateRegistry().findById(crateId).orElse(null);
    if (current == null) {
      message(player, "&cThat exact crate no longer exists.");
      openCrates(player, false, 0);
      return;
    }
    try {
      CrateMetadata updated = edit.apply(current);
      plugin.getCrateRegistry().updateMetadataAndSave(current.id(), updated);
      message(player, "&aSaved " + operation + " atomically.");
      openCrate(player, current.id(), returnPage);
    } catch (IOException | RuntimeException failure) {
      plugin.getLogger().log(
          Level.SEVERE, "Could not persist " + operation + " for " + current.id(), failure);
      message(player, "&cThe crate change could not be saved; the live state was not changed.");
      openCrate(player, current.id(), returnPage);
    }
  }

  /**
   * Only the held item's material name is used. An empty hand, air or a non-item material is
   * refused before any save and the crate detail is reopened.
   */
  private void setIconFromHand(
      Player player,
      AdminInventoryAction.SetCrateIconFromHand action) {
    ItemStack held = player.getInventory().getItemInMainHand();
    if (held == null || held.getType().isAir() || !held.getType().isItem()) {
      message(player, "&cHold a real item in your main hand to use its material as the icon.");
      openCrate(player, action.crateId(), action.returnPage());
      return;
    }
    // The lambda captures the held stack read above, so a change to the hand between this check
    // and the save is not seen.
    updateCrateMetadata(
        player,
        action.crateId(),
        action.returnPage(),
        crate -> AdminCrateMutationPlanner.withIcon(crate, held.getType().name()),
        "crate icon");
  }

  /**
   * On a missing crate the list reopens with archived set to the same flag, so archiving a
   * vanished crate shows the archived list. Success reopens the detail using the ID returned by
   * the registry.
   */
  private void archiveCrate(
      Player player,
      String crateId,
      int page,
      boolean archive) {
    CrateDefinition current = plugin.getCrateRegistry().findById(crateId).orElse(null);
    if (current == null) {
      message(player, "&cThat exact crate no longer exists.");
      openCrates(player, archive, page);
      return;
    }
    try {
      CrateDefinition changed =
          archive
              ? plugin.getCrateRegistry().archiveAndSave(crateId)
              : plugin.getCrateRegistry().restoreAndSave(crateId);
      message(player, archive ? "&eCrate archived and saved." : "&aCrate restored and saved.");
      openCrate(player, changed.id(), page);
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(
          player, "crate archive state", crateId, failure);
      openCrate(player, crateId, page);
    }
  }

  /**
   * The confirmation screen is shown only for a crate that exists and is archived right now.
   */
  private void requestDeleteCrate(
      Player player,
      AdminInventoryAction.RequestDeleteCrate action) {
    CrateDefinition current =
        plugin.getCrateRegistry().findById(action.crateId()).orElse(null);
    if (current == null || !current.archived()) {
      message(player, "&cOnly a currently archived exact crate can be permanently deleted.");
      openCrates(player, true, action.page());
      return;
    }
    open(player, AdminMenuLayouts.deleteCrateConfirmation(action.crateId(), action.page()));
  }

  /**
   * Archived state is checked again at execution, because it may have changed since the
   * confirmation opened. Success returns to the archived list because the crate is gone; a failed
   * delete reopens the crate's own detail.
   */
  private void deleteCrate(
      Player player,
      AdminInventoryAction.DeleteCrate action) {
    CrateDefinition current =
        plugin.getCrateRegistry().findById(action.crateId()).orElse(null);
    if (current == null || !current.archived()) {
      message(player, "&cDelete refused: that exact crate is missing or no longer archived.");
      openCrates(player, true, action.page());
      return;
    }
    try {
      plugin.getCrateRegistry().deleteAndSave(action.crateId());
      message(player, "&cPermanently deleted the archived crate and saved the registry.");
      openCrates(player, true, action.page());
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(
          player,
          "permanent crate deletion",
          action.crateId(),
          failure);
      openCrate(player, action.crateId(), action.page());
    }
  }

  /**
   * The planner computes the complete new ID order from the current snapshot and the sign of
   * direction; render labels negative directions "earlier". Only handle's permission check applies
   * here.
   */
  private void moveCrate(Player player, AdminInventoryAction.MoveCrate action) {
    try {
      List<String> order =
          AdminCrateMutationPlanner.reorderedIds(
              plugin.getCrateRegistry().snapshot().crates(),
              action.crateId(),
              action.direction());
      plugin.getCrateRegistry().reorderAndSave(order);
      message(player, "&aCrate order saved.");
      openCrate(player, action.crateId(), action.page());
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(
          player, "crate reorder", action.crateId(), failure);
      openCrate(player, action.crateId(), action.page());
    }
  }

  /**
   * On STARTED the inventory is closed so the player can reach the NPC. CRATE_UNAVAILABLE gets its
   * own message; every other status is reported as a server-thread problem, and the bindings
   * screen reopens.
   */
  private void beginNpcBinding(
      Player player,
      AdminInventoryAction.BeginNpcBinding action) {
    NpcBindingStartResult result =
        plugin.getNpcBindingService().begin(player.getUniqueId(), action.crateId());
    if (result.status() == NpcBindingStartStatus.STARTED) {
      message(player, "&aBinding armed for 60 seconds. Interact with the exact FancyNPC now; type names are ignored.");
      player.closeInventory();
      return;
    }
    message(
        player,
        result.status() == NpcBindingStartStatus.CRATE_UNAVAILABLE
            ? "&cThat crate must currently be active before binding an NPC."
            : "&cNPC binding must be started on the server thread.");
    openBindings(player, action.crateId(), action.page());
  }

  /**
   * The binding is checked in memory first; unbindNpcAndSave then reports whether it actually
   * removed something, and false is reported as already absent. The bindings screen reopens after
   * success, no-op and failure alike.
   */
  private void unbindNpc(
      Player player,
      AdminInventoryAction.UnbindNpc action) {
    CrateDefinition current =
        plugin.getCrateRegistry().findById(action.crateId()).orElse(null);
    if (current == null || !current.fancyNpcIds().contains(action.npcId())) {
      message(player, "&cThat exact FancyNPC binding no longer exists.");
      openBindings(player, action.crateId(), action.page());
      return;
    }
    try {
      boolean removed =
          plugin.getCrateRegistry().unbindNpcAndSave(action.crateId(), action.npcId());
      message(
          player,
          removed
              ? "&aExact FancyNPC ID unbound and saved."
              : "&eThe exact binding was already absent; nothing changed.");
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(
          player, "FancyNPC unbind", action.crateId(), failure);
    }
    openBindings(player, action.crateId(), action.page());
  }

  /**
   * Shared SEVERE log and generic message for registry save failures; each caller chooses the menu
   * to reopen afterwards.
   */
  private void persistenceFailure(
      Player player, String operation, String crateId, Throwable failure) {
    plugin.getLogger().log(Level.SEVERE, "Could not persist " + operation + " for " + crateId, failure);
    message(player, "&cThat change could not be saved; the previous live registry remains active.");
  }

  /**
   * Returns null after lost permission (inventory already closed by requirePermission) or after a
   * missing crate (active list already reopened), so every caller can simply return on null.
   */
  private CrateDefinition currentCrate(Player player, String crateId) {
    if (!requirePermission(player)) {
      return null;
    }
    CrateDefinition crate = plugin.getCrateRegistry().findById(crateId).orElse(null);
    if (crate == null) {
      message(player, "&cThat exact crate no longer exists.");
      openCrates(player, false, 0);
    }
    return crate;
  }

  /**
   * First reward whose "reward-id" field equals rewardId; a null rewardId throws a
   * NullPointerException from equals.
   */
  private Optional<Map<String, Object>> findReward(CrateDefinition crate, String rewardId) {
    return crate.rewards().stream()
        .filter(reward -> rewardId.equals(reward.get("reward-id")))
        .findFirst();
  }

  /**
   * ITEM rewards are decoded from their stored fields directly. Material-typed rewards are
   * rendered by the crate manager, captured back into fields and decoded, so the editor shows what
   * the renderer produces. Any failure is logged as a warning and gives empty.
   */
  private Optional<AdminItemRewardDraft> itemDraft(
      String crateId, String rewardId, int page, Map<String, Object> reward) {
    try {
      ItemRewardDefinition definition;
      if ("ITEM".equals(reward.get("type"))) {
        definition = ItemRewardCodec.fromRewardFields(reward);
      } else {
        ItemStack rendered =
            plugin.getCrateManager().buildRewardForAdmin(crateId, rewardId).orElse(null);
        if (rendered == null) {
          return Optional.empty();
        }
        definition = ItemRewardCodec.fromRewardFields(ItemRewardCodec.capture(rendered));
      }
      return Optional.of(new AdminItemRewardDraft(
          crateId, Optional.of(rewardId), page, definition));
    } catch (RuntimeException | LinkageError invalid) {
      plugin.getLogger().log(
          Level.WARNING, "Could not load vanilla reward into editor " + rewardId, invalid);
      return Optional.empty();
    }
  }

  /**
   * Copies the main-hand item into reward fields. Spawners use the spawner codec and everything
   * else the item codec. Captures typed ITEM open the item editor for review instead of saving;
   * other captures are saved at once, replacing the given reward or adding a new one.
   */
  private void saveHeldReward(
      Player player,
      String crateId,
      Optional<String> rewardId,
      int page) {
    CrateDefinition crate = currentCrate(player, crateId);
    if (crate == null) {
      return;
    }
    // Replacement needs the target reward to still exist; an add has no ID to check.
    if (rewardId.isPresent() && findReward(crate, rewardId.orElseThrow()).isEmpty()) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, crateId, page);
      return;
    }
    Map<String, Object> fields;
    try {
      ItemStack held = player.getInventory().getItemInMainHand();
      // The null check guards only the spawner test; a null stack is handed to
      // ItemRewardCodec.capture.
      fields =
          held != null && held.getType() == Material.SPAWNER
              ? com.quavaren.rewards.SpawnerRewardCodec.capture(held)
              : ItemRewardCodec.capture(held);
    } catch (RuntimeException | LinkageError invalid) {
      message(player, "&cThat held item cannot be copied safely: " + invalid.getMessage());
      openRewards(player, crateId, page);
      return;
    }
    if ("ITEM".equals(fields.get("type"))) {
      var definition = ItemRewardCodec.fromRewardFields(fields);
      openItemEditor(player, new AdminItemRewardDraft(crateId, rewardId, page, definition));
      // Sent after the editor opens; nothing is saved until the player clicks Save Reward there.
      message(player, "&aHeld item loaded. Review its enchantments and trim, then click Save Reward.");
      return;
    }
    try {
      if (rewardId.isPresent()) {
        plugin.getCrateRegistry().replaceRewardAndSave(crateId, rewardId.orElseThrow(), fields);
        message(
            player, "&aReplaced the exact reward from the safe held-item whitelist.");
        openReward(player, crateId, rewardId.orElseThrow(), page);
      } else {
        Map<String, Object> added = plugin.getCrateRegistry().addRewardAndSave(crateId, fields);
        message(player, "&aAdded and saved the held-item reward with a fresh hidden ID.");
        // The added fields carry the new ID under "reward-id", read here as a String to open the
        // new reward.
        openReward(player, crateId, (String) added.get("reward-id"), page);
      }
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(
          player, "held-item reward", crateId, failure);
      openRewards(player, crateId, page);
    }
  }

  /**
   * The draft is encoded and then built once as validation before any write, so an invalid item
   * reopens the editor with the unsaved draft intact. A save failure also reopens the editor with
   * the same draft.
   */
  private void saveItemReward(
      Player player, AdminItemRewardDraft draft) {
    CrateDefinition crate = currentCrate(player, draft.crateId());
    if (crate == null) {
      return;
    }
    if (draft.rewardId().isPresent()
        && findReward(crate, draft.rewardId().orElseThrow()).isEmpty()) {
      message(player, "&cThat exact reward no longer exists; nothing was saved.");
      openRewards(player, draft.crateId(), draft.returnPage());
      return;
    }
    Map<String, Object> fields;
    try {
      fields = ItemRewardCodec.toRewardFields(draft.item());
      ItemRewardCodec.build(fields);
    } catch (RuntimeException | LinkageError invalid) {
      message(player, "&cThat vanilla item is not valid: " + invalid.getMessage());
      openItemEditor(player, draft);
      return;
    }
    try {
      String rewardId;
      if (draft.rewardId().isPresent()) {
        rewardId = draft.rewardId().orElseThrow();
        plugin.getCrateRegistry().replaceRewardAndSave(draft.crateId(), rewardId, fields);
        message(player, "&aSaved the exact vanilla reward with its enchantments and trim.");
      } else {
        Map<String, Object> added = plugin.getCrateRegistry().addRewardAndSave(draft.crateId(), fields);
        rewardId = (String) added.get("reward-id");
        message(player, "&aAdded the vanilla reward with a fresh hidden ID.");
      }
      openReward(player, draft.crateId(), rewardId, draft.returnPage());
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(player, "vanilla item reward", draft.crateId(), failure);
      openItemEditor(player, draft);
    }
  }

  /**
   * Requires both a live tool definition and, for a replacement, a reward that still exists. The
   * existing fields, empty for an add, go to toolReward together with the definition to form the
   * stored fields.
   */
  private void saveToolReward(
      Player player, AdminInventoryAction.SelectToolReward action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    ToolDefinition definition =
        plugin.getToolManager().findToolDefinition(action.toolId()).orElse(null);
    if (definition == null) {
      message(player, "&cThat canonical Wolf tool ID no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    Optional<Map<String, Object>> current =
        action.rewardId().flatMap(id -> findReward(crate, id));
    if (action.rewardId().isPresent() && current.isEmpty()) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    Map<String, Object> fields =
        AdminRewardMutationPlanner.toolReward(current, definition);
    try {
      if (action.rewardId().isPresent()) {
        String rewardId = action.rewardId().orElseThrow();
        plugin.getCrateRegistry().replaceRewardAndSave(action.crateId(), rewardId, fields);
        message(player, "&aReplaced the exact reward with a canonical Wolf tool.");
        openReward(player, action.crateId(), rewardId, action.page());
      } else {
        Map<String, Object> added = plugin.getCrateRegistry().addRewardAndSave(action.crateId(), fields);
        message(player, "&aAdded the canonical Wolf tool with a fresh reward ID.");
        openReward(player, action.crateId(), (String) added.get("reward-id"), action.page());
      }
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(player, "canonical Wolf tool reward", action.crateId(), failure);
      openRewards(player, action.crateId(), action.page());
    }
  }

  /**
   * Adds the planner's default booster fields; render's lore describes them as 2x for 5 minutes,
   * and the following screen adjusts them.
   */
  private void saveFangBooster(
      Player player, AdminInventoryAction.AddFangBooster action) {
    if (currentCrate(player, action.crateId()) == null) {
      return;
    }
    try {
      Map<String, Object> added = plugin.getCrateRegistry().addRewardAndSave(
          action.crateId(), AdminRewardMutationPlanner.fangBoosterReward());
      String rewardId = (String) added.get("reward-id");
      message(player, "&aAdded an authenticated Fang booster with a fresh hidden reward ID.");
      openReward(player, action.crateId(), rewardId, action.page());
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(player, "authenticated Fang booster reward", action.crateId(), failure);
      openRewards(player, action.crateId(), action.page());
    }
  }

  /**
   * LEFT adds and any other gesture subtracts; the planner derives the new fields from the current
   * reward, and replaceReward saves and reopens.
   */
  private void adjustRewardDays(
      Player player, AdminInventoryAction.AdjustRewardDays action, AdminClickGesture gesture) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    Map<String, Object> current = findReward(crate, action.rewardId()).orElse(null);
    if (current == null) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    int direction = gesture == AdminClickGesture.LEFT ? 1 : -1;
    replaceReward(
        player, action.crateId(), action.rewardId(),
        AdminRewardMutationPlanner.adjustDays(current, direction),
        action.page(), "Wolf tool duration");
  }

  /**
   * Same pattern as adjustRewardDays, applied to the booster multiplier through its own planner
   * step.
   */
  private void adjustFangBoosterMultiplier(
      Player player, AdminInventoryAction.AdjustFangBoosterMultiplier action, AdminClickGesture gesture) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    Map<String, Object> current = findReward(crate, action.rewardId()).orElse(null);
    if (current == null) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    int direction = gesture == AdminClickGesture.LEFT ? 1 : -1;
    replaceReward(
        player, action.crateId(), action.rewardId(),
        AdminRewardMutationPlanner.adjustBoosterMultiplier(current, direction),
        action.page(), "Fang booster multiplier");
  }

  /**
   * Same pattern again for the booster duration; render's lore gives 60-second steps.
   */
  private void adjustFangBoosterDuration(
      Player player, AdminInventoryAction.AdjustFangBoosterDuration action, AdminClickGesture gesture) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    Map<String, Object> current = findReward(crate, action.rewardId()).orElse(null);
    if (current == null) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    int direction = gesture == AdminClickGesture.LEFT ? 1 : -1;
    replaceReward(
        player, action.crateId(), action.rewardId(),
        AdminRewardMutationPlanner.adjustBoosterDuration(current, direction),
        action.page(), "Fang booster duration");
  }

  /**
   * Only rewards whose type is exactly WOLF_TOOL get the ore picker; anything else returns to the
   * reward list.
   */
  private void openOrePicker(Player player, AdminInventoryAction.OpenOrePicker action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    Map<String, Object> reward = findReward(crate, action.rewardId()).orElse(null);
    if (reward == null || !"WOLF_TOOL".equals(reward.get("type"))) {
      message(player, "&cThat exact reward is not an editable Wolf tool.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    open(player, AdminMenuLayouts.orePicker(
        action.crateId(), action.rewardId(), action.page(), ORE_KEYS));
  }

  /**
   * Saves the toggled selection through replaceReward, which opens the reward detail or, on
   * failure, the reward list. If the reward still exists afterwards the ore picker is opened again
   * over that screen, so the player stays in the picker after a save or a failure.
   */
  private void toggleRewardOre(
      Player player, AdminInventoryAction.ToggleRewardOre action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    Map<String, Object> current = findReward(crate, action.rewardId()).orElse(null);
    if (current == null) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    replaceReward(
        player, action.crateId(), action.rewardId(),
        AdminRewardMutationPlanner.toggleOre(current, action.oreKey(), ORE_KEYS),
        action.page(), "Wolf tool ore selection");
    CrateDefinition refreshed =
        plugin.getCrateRegistry().findById(action.crateId()).orElse(null);
    if (refreshed != null && findReward(refreshed, action.rewardId()).isPresent()) {
      open(player, AdminMenuLayouts.orePicker(
          action.crateId(), action.rewardId(), action.page(), ORE_KEYS));
    }
  }

  /**
   * Copies the reward's fields through the planner and adds them as a new reward; the reward list
   * reopens whether or not the save worked.
   */
  private void duplicateReward(
      Player player, AdminInventoryAction.DuplicateReward action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    Map<String, Object> current = findReward(crate, action.rewardId()).orElse(null);
    if (current == null) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    try {
      plugin.getCrateRegistry().addRewardAndSave(
          action.crateId(), AdminRewardMutationPlanner.duplicateFields(current));
      message(player, "&aDuplicated the reward with a fresh hidden reward ID.");
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(player, "reward duplicate", action.crateId(), failure);
    }
    openRewards(player, action.crateId(), action.page());
  }

  /**
   * No existence check on the reward here; the planner computes the order and openReward
   * afterwards handles a reward that is gone.
   */
  private void moveReward(Player player, AdminInventoryAction.MoveReward action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    try {
      plugin.getCrateRegistry().reorderRewardsAndSave(
          action.crateId(),
          AdminRewardMutationPlanner.reorderedIds(
              crate, action.rewardId(), action.direction()));
      message(player, "&aReward order saved using exact stable IDs.");
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(player, "reward reorder", action.crateId(), failure);
    }
    openReward(player, action.crateId(), action.rewardId(), action.page());
  }

  /**
   * First step of a reward delete: only opens the confirmation screen for a reward that still
   * exists.
   */
  private void requestDeleteReward(
      Player player, AdminInventoryAction.ConfirmDeleteReward action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    if (findReward(crate, action.rewardId()).isEmpty()) {
      message(player, "&cThat exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    open(player, AdminMenuLayouts.deleteRewardConfirmation(
        action.crateId(), action.rewardId(), action.page()));
  }

  /**
   * Existence is checked again at execution, since the reward may have gone while the confirmation
   * was open. The list reopens after success and failure alike.
   */
  private void deleteReward(Player player, AdminInventoryAction.DeleteReward action) {
    CrateDefinition crate = currentCrate(player, action.crateId());
    if (crate == null) {
      return;
    }
    if (findReward(crate, action.rewardId()).isEmpty()) {
      message(player, "&cDelete refused: that exact reward no longer exists.");
      openRewards(player, action.crateId(), action.page());
      return;
    }
    try {
      plugin.getCrateRegistry().deleteRewardAndSave(action.crateId(), action.rewardId());
      message(player, "&cDeleted the exact reward and saved the registry.");
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(player, "reward deletion", action.crateId(), failure);
    }
    openRewards(player, action.crateId(), action.page());
  }

  /**
   * Shared save path for reward edits: success reopens the reward detail, failure the reward list.
   */
  private void replaceReward(
      Player player,
      String crateId,
      String rewardId,
      Map<String, Object> fields,
      int page,
      String operation) {
    try {
      plugin.getCrateRegistry().replaceRewardAndSave(crateId, rewardId, fields);
      message(player, "&aSaved " + operation + " atomically.");
      openReward(player, crateId, rewardId, page);
    } catch (IOException | RuntimeException failure) {
      persistenceFailure(player, operation, crateId, failure);
      openRewards(player, crateId, page);
    }
  }

  /**
   * Only allowlisted non-boolean settings get a prompt; the draft carries no crate ID and stores
   * the setting's stable ID as its target.
   */
  private void editConfigSetting(
      Player player, AdminInventoryAction.EditConfigSetting action) {
    AdminConfigSetting setting =
        AdminConfigCatalog.findSetting(action.settingId()).orElse(null);
    if (setting == null || setting.scalarType() == AdminConfigScalarType.BOOLEAN) {
      message(player, "&cThat exact numeric config setting is not allowlisted.");
      openHub(player);
      return;
    }
    beginPrompt(player, new AdminPromptDraft(
        AdminPromptKind.CONFIG_VALUE, null, setting.stableId(), action.page()));
  }

  /**
   * Toggles from the durable value read from the store, not from the live plugin config. A read
   * failure or a non-Boolean value stops before any write; otherwise the negation is saved and the
   * category reopens.
   */
  private void toggleConfigSetting(
      Player player, AdminInventoryAction.ToggleConfigSetting action) {
    AdminConfigSetting setting =
        AdminConfigCatalog.findSetting(action.settingId()).orElse(null);
    if (setting == null || setting.scalarType() != AdminConfigScalarType.BOOLEAN) {
      message(player, "&cThat exact boolean config setting is not allowlisted.");
      openHub(player);
      return;
    }
    Object current;
    try {
      current = configStore.readCurrent(setting);
    } catch (IOException | RuntimeException failure) {
      plugin.getLogger().log(
          Level.SEVERE,
          "Could not read config setting " + setting.stableId(),
          failure);
      message(player, "&cThe current durable value could not be read; nothing was changed.");
      openConfig(player, setting.category(), action.page());
      return;
    }
    if (!(current instanceof Boolean enabled)) {
      message(player, "&cThe current durable value has the wrong type; nothing was changed.");
      openConfig(player, setting.category(), action.page());
      return;
    }
    reportConfigResult(player, setting.stableId(), configMutations.save(setting, !enabled));
    openConfig(player, setting.category(), action.page());
  }

  /**
   * Reads the group's current durable list, lets the planner apply one step in the click direction
   * and saves the whole replacement list. The validity test passes its argument to
   * NamespacedKey.minecraft, which prefixes the minecraft namespace, so it expects a bare key such
   * as "sharpness".
   */
  private void adjustToolEnchant(
      Player player,
      AdminInventoryAction.AdjustToolEnchant action,
      AdminClickGesture gesture) {
    AdminToolEnchantGroup group = enchantmentGroup(action.toolId()).orElse(null);
    if (group == null || plugin.getToolManager().findToolDefinition(action.toolId()).isEmpty()) {
      message(player, "&cThat canonical tool enchantment group no longer exists.");
      openToolEnchantGroups(player, 0);
      return;
    }
    List<String> current;
    try {
      current = configStore.readEnchantments(group);
    } catch (IOException | RuntimeException failure) {
      plugin.getLogger().log(
          Level.SEVERE,
          "Could not read tool enchantments for " + group.toolId(),
          failure);
      message(player, "&cThe current durable enchantments could not be read; nothing was changed.");
      openToolEnchants(player, group.toolId(), action.page());
      return;
    }
    int direction = gesture == AdminClickGesture.LEFT ? 1 : -1;
    List<String> replacement =
        AdminToolEnchantPlanner.adjust(
            current,
            action.enchantmentKey(),
            direction,
            key -> Registry.ENCHANTMENT.get(NamespacedKey.minecraft(key)) != null);
    reportConfigResult(
        player,
        group.stableId(),
        configMutations.saveEnchantments(group, replacement));
    openToolEnchants(player, group.toolId(), action.page());
  }

  /**
   * The setting is looked up again at reply time, since the catalog entry is matched by the stored
   * ID. Only IllegalArgumentException from parsing is handled here; other exceptions reach
   * applyPrompt's catch.
   */
  private void savePromptedConfigValue(
      Player player, AdminPromptDraft draft, String input) {
    AdminConfigSetting setting =
        AdminConfigCatalog.findSetting(draft.targetId()).orElse(null);
    if (setting == null || setting.scalarType() == AdminConfigScalarType.BOOLEAN) {
      message(player, "&cThat exact numeric config setting is no longer allowlisted.");
      openHub(player);
      return;
    }
    Object candidate;
    try {
      candidate = setting.parseConfigValue(input);
    } catch (IllegalArgumentException invalid) {
      message(player, "&cThat value is outside the allowlisted type or bounds; nothing was saved.");
      openConfig(player, setting.category(), draft.returnPage());
      return;
    }
    reportConfigResult(player, setting.stableId(), configMutations.save(setting, candidate));
    openConfig(player, setting.category(), draft.returnPage());
  }

  /**
   * APPLIED, SAVE_FAILED and APPLY_REJECTED each get their own message; any other status is
   * treated as needing a restart. Attached failures are logged at SEVERE, and the restart case
   * logs even without one.
   */
  private void reportConfigResult(
      Player player, String settingId, AdminConfigMutationService.Result result) {
    if (result.status() == AdminConfigMutationService.Status.APPLIED) {
      message(player, "&aSaved the durable config value and applied it to the live plugin.");
      return;
    }
    if (result.status() == AdminConfigMutationService.Status.SAVE_FAILED) {
      result.failure().ifPresent(failure -> plugin.getLogger().log(
          Level.SEVERE, "Durable admin config save failed for " + settingId, failure));
      message(player, "&cThe config could not be saved; disk and live state remain unchanged.");
      return;
    }
    if (result.status() == AdminConfigMutationService.Status.APPLY_REJECTED) {
      result.failure().ifPresent(failure -> plugin.getLogger().log(
          Level.SEVERE,
          "Admin config apply was rejected and disk was compensated for " + settingId,
          failure));
      message(
          player,
          "&cThe candidate was rejected; its disk write was rolled back and live core state was not changed.");
      return;
    }
    result.failure().ifPresentOrElse(
        failure -> plugin.getLogger().log(
            Level.SEVERE,
            "Admin config/core apply requires a restart for " + settingId,
            failure),
        () -> plugin.getLogger().severe(
            "Admin config/core apply requires a restart for " + settingId));
    message(
        player,
        "&cThe operation may be durable/partly live but cached application was incomplete. Do not repeat it; restart the server and check the console.");
  }

  /**
   * The AFK zone is placed at the player's exact world name and coordinates with the durable
   * radius read from "afk.radius". A catalog without that setting throws at orElseThrow into
   * handle's catch. Every other path ends on the AFK rewards category.
   */
  private void captureAfkZone(Player player, int page) {
    AdminConfigSetting radiusSetting =
        AdminConfigCatalog.findSetting("afk.radius").orElseThrow();
    Object rawRadius;
    try {
      rawRadius = configStore.readCurrent(radiusSetting);
    } catch (IOException | RuntimeException failure) {
      plugin.getLogger().log(
          Level.SEVERE, "Could not read durable AFK radius before placement", failure);
      message(player, "&cThe current durable AFK radius could not be read; nothing was changed.");
      openConfig(player, AdminConfigCategory.AFK_REWARDS, page);
      return;
    }
    // The radius must be stored as a Number; its double value goes into the placement.
    if (!(rawRadius instanceof Number radius) || player.getWorld() == null) {
      message(player, "&cThe AFK radius/world is unavailable; nothing was changed.");
      openConfig(player, AdminConfigCategory.AFK_REWARDS, page);
      return;
    }
    try {
      Location location = player.getLocation();
      AfkZonePlacement placement =
          new AfkZonePlacement(
              player.getWorld().getName(),
              location.getX(),
              location.getY(),
              location.getZ(),
              radius.doubleValue());
      reportConfigResult(
          player, "afk-zone-placement", configMutations.saveAfkZone(placement));
    } catch (IllegalArgumentException invalid) {
      message(player, "&cThe current location/radius is outside safe AFK-zone bounds; nothing was changed.");
    }
    openConfig(player, AdminConfigCategory.AFK_REWARDS, page);
  }

  /**
   * Group IDs are "tool-enchantment." plus the tool ID, so tool "x" maps to "tool-enchantment.x".
   */
  private Optional<AdminToolEnchantGroup> enchantmentGroup(String toolId) {
    return AdminConfigCatalog.findEnchantmentGroup("tool-enchantment." + toolId);
  }

  /**
   * Full "minecraft:name" strings, sorted as text.
   */
  private List<String> vanillaEnchantmentKeys() {
    return Registry.ENCHANTMENT.stream()
        .map(enchantment -> enchantment.getKey())
        .filter(key -> "minecraft".equals(key.getNamespace()))
        .map(NamespacedKey::toString)
        .sorted()
        .toList();
  }


  /**
   * Parses the enchantment key, resolves it in the registry and asks whether it can go on a
   * one-item stack of the material. A malformed key, unknown enchantment, non-minecraft namespace
   * or unknown material name gives false; the catch turns the valueOf failure into false.
   */
  private boolean supportsItemEnchantment(String materialKey, String enchantmentKey) {
    try {
      NamespacedKey key = NamespacedKey.fromString(enchantmentKey);
      Enchantment enchantment = key == null ? null : Registry.ENCHANTMENT.get(key);
      return enchantment != null && "minecraft".equals(enchantment.getKey().getNamespace())
          && enchantment.canEnchantItem(new ItemStack(
              Material.valueOf(materialKey)));
    } catch (RuntimeException invalid) {
      return false;
    }
  }

  /**
   * Lists crates from a fresh registry snapshot at the given page.
   */
  private void openGrantCrates(Player player, int page) {
    if (!requirePermission(player)) {
      return;
    }
    open(player, AdminMenuLayouts.grantCrates(plugin.getCrateRegistry().snapshot(), page));
  }

  /**
   * A new draft starts at amount 1, page 0 and no selected targets, and only for a crate that is
   * active now.
   */
  private void chooseGrantCrate(Player player, String crateId) {
    if (!activeCrate(crateId)) {
      message(player, "&cThat exact crate is no longer active; no grant draft was created.");
      openGrantCrates(player, 0);
      return;
    }
    openGrantPlayers(player, new AdminGrantDraft(crateId, 1, 0, Set.of()));
  }

  /**
   * Online players are sorted by lower-case name and then by UUID text, so players sharing a name
   * keep a fixed order. Their UUIDs are captured at this moment and passed to the layout; later
   * joins need a redraw.
   */
  private void openGrantPlayers(Player player, AdminGrantDraft draft) {
    if (!requirePermission(player)) {
      return;
    }
    if (!activeCrate(draft.crateId())) {
      message(player, "&cThat exact crate is no longer active; the grant draft was discarded.");
      openGrantCrates(player, 0);
      return;
    }
    List<UUID> rendered =
        Bukkit.getOnlinePlayers().stream()
            .sorted(Comparator.comparing(
                    (Player candidate) -> candidate.getName().toLowerCase(Locale.ROOT))
                .thenComparing(candidate -> candidate.getUniqueId().toString()))
            .map(Player::getUniqueId)
            .toList();
    open(player, AdminMenuLayouts.grantPlayers(draft, rendered));
  }

  /**
   * Confirmation needs an active crate and at least one selected UUID.
   */
  private void requestGrantConfirmation(Player player, AdminGrantDraft draft) {
    if (!activeCrate(draft.crateId())) {
      message(player, "&cThat exact crate is no longer active; nothing can be granted.");
      openGrantCrates(player, 0);
      return;
    }
    if (draft.targetIds().isEmpty()) {
      message(player, "&cSelect at least one captured player UUID before confirming.");
      openGrantPlayers(player, draft);
      return;
    }
    open(player, AdminMenuLayouts.grantConfirmation(draft));
  }

  /**
   * The service is given checks rather than values, so permission, crate activity and each
   * target's online state can be re-read at execution. Keys are credited through the data
   * manager's batch method, each status gets its own message, and the hub reopens afterwards.
   */
  private void executeKeyGrant(Player player, AdminGrantDraft draft) {
    AdminKeyGrantResult result =
        AdminKeyGrantService.execute(
            draft,
            () -> player.hasPermission("quavaren.admin"),
            this::activeCrate,
            targetId -> {
              Player target = Bukkit.getPlayer(targetId);
              return target != null && target.isOnline();
            },
            plugin.getDataManager()::creditKeysBatch);
    switch (result.status()) {
      case COMPLETED ->
          message(
              player,
              "&aDurably granted &f"
                  + draft.amount()
                  + "&a key(s) to &f"
                  + result.grantedCount()
                  + "&a player(s).");
      case PARTIAL_FAILURE ->
          message(
              player,
              "&ePartial grant: &a"
                  + result.grantedCount()
                  + " succeeded&e and &c"
                  + result.failedCount()
                  + " failed/offline&e. Failed players received nothing.");
      case FAILED ->
          message(
              player,
              "&cThe key grant failed for all "
                  + result.failedCount()
                  + " target(s); no success was reported.");
      case NO_TARGETS ->
          message(player, "&cNo captured player UUIDs were selected; nothing was granted.");
      case PERMISSION_DENIED ->
          message(player, "&cPermission was lost before execution; nothing was granted.");
      case CRATE_UNAVAILABLE ->
          message(player, "&cThe exact crate is no longer active; nothing was granted.");
    }
    openHub(player);
  }

  /**
   * True only when the crate exists and reports active().
   */
  private boolean activeCrate(String crateId) {
    return plugin
        .getCrateRegistry()
        .findById(crateId)
        .filter(CrateDefinition::active)
        .isPresent();
  }

  /**
   * Applies an accepted reply by draft kind. New crates get CHEST as their icon. Failures are
   * classified as invalid input, persistence failure or other, logged where not input errors, and
   * the player returns to the prompt's context.
   */
  private void applyPrompt(Player player, AdminPromptDraft draft, String input) {
    try {
      switch (draft.kind()) {
        case CREATE_CRATE -> {
          CrateDefinition created = plugin.getCrateRegistry().createAndSave(input, "CHEST");
          message(player, "&aCreated and saved crate &f" + created.displayName() + "&a.");
          openCrate(player, created.id(), draft.returnPage());
        }
        case RENAME_CRATE -> {
          CrateDefinition renamed = plugin.getCrateRegistry().renameAndSave(draft.crateId(), input);
          message(player, "&aRenamed and saved crate &f" + renamed.displayName() + "&a.");
          openCrate(player, renamed.id(), draft.returnPage());
        }
        case DUPLICATE_CRATE -> {
          CrateDefinition duplicate = plugin.getCrateRegistry().duplicateAndSave(draft.crateId(), input);
          message(player, "&aDuplicated the exact crate with fresh hidden crate/reward IDs.");
          openCrate(player, duplicate.id(), draft.returnPage());
        }
        case CRATE_SHOP_COST -> {
          // require throws when the crate vanished during the prompt; that lands in the catch
          // below and is classified there.
          CrateDefinition current = plugin.getCrateRegistry().require(draft.crateId());
          plugin.getCrateRegistry().updateMetadataAndSave(
              current.id(), AdminCrateMutationPlanner.withShopCost(current, input));
          message(player, "&aPer-crate shop cost saved.");
          openCrate(player, current.id(), draft.returnPage());
        }
        case CRATE_HOURLY_CHANCE -> {
          CrateDefinition current = plugin.getCrateRegistry().require(draft.crateId());
          plugin.getCrateRegistry().updateMetadataAndSave(
              current.id(), AdminCrateMutationPlanner.withHourlyChance(current, input));
          message(player, "&aExact per-crate hourly chance saved.");
          openCrate(player, current.id(), draft.returnPage());
        }
        case CONFIG_VALUE -> savePromptedConfigValue(player, draft, input);
        case ITEM_SEARCH -> openItemSearchResult(player, draft.itemSearch().orElseThrow(), input);
      }
    } catch (IOException | RuntimeException | LinkageError failure) {
      AdminPromptFailureKind kind = AdminPromptFailurePolicy.classify(failure);
      if (kind == AdminPromptFailureKind.INVALID_INPUT) {
        message(player, "&cThat input is blank, malformed, duplicated, or outside the allowed bounds; nothing was saved.");
      } else if (kind == AdminPromptFailureKind.PERSISTENCE_FAILURE) {
        plugin.getLogger().log(
            Level.SEVERE,
            "Could not durably save admin prompt mutation " + draft.kind(),
            failure);
        message(player, "&cThe change could not be saved; the previous live registry remains active.");
      } else {
        plugin.getLogger().log(
            Level.SEVERE,
            "Admin prompt mutation did not finish cleanly for " + draft.kind(),
            failure);
        message(player, "&cThe action did not finish cleanly. Current state was re-read; verify it before retrying.");
      }
      returnToPromptContext(player, draft);
    }
  }

  /**
   * ITEM_SEARCH reopens its search screen with an empty query; CREATE_CRATE reopens the active
   * list at the draft's page; CONFIG_VALUE reopens its category or the hub. Other kinds reopen the
   * crate detail, or page 0 of the active list if the crate is gone.
   */
  private void returnToPromptContext(Player player, AdminPromptDraft draft) {
    if (draft.kind() == AdminPromptKind.ITEM_SEARCH) {
      openItemSearchResult(player, draft.itemSearch().orElseThrow(), "");
      return;
    }
    if (draft.kind() == AdminPromptKind.CREATE_CRATE) {
      openCrates(player, false, draft.returnPage());
      return;
    }
    if (draft.kind() == AdminPromptKind.CONFIG_VALUE) {
      AdminConfigCatalog.findSetting(draft.targetId())
          .ifPresentOrElse(
              setting -> openConfig(player, setting.category(), draft.returnPage()),
              () -> openHub(player));
      return;
    }
    if (plugin.getCrateRegistry().findById(draft.crateId()).isPresent()) {
      openCrate(player, draft.crateId(), draft.returnPage());
    } else {
      openCrates(player, false, 0);
    }
  }

  /**
   * Registers the prompt under the kind's name with both time limits, then closes the inventory so
   * the player can type. If registration throws, the failure is logged and reported and the
   * inventory stays open.
   */
  private void beginPrompt(Player player, AdminPromptDraft draft) {
    try {
      prompts.begin(player.getUniqueId(), draft.kind().name(), draft, PROMPT_TTL, DRAFT_TTL);
      String description =
          switch (draft.kind()) {
            case CREATE_CRATE -> "the new crate display name";
            case RENAME_CRATE -> "the replacement crate display name";
            case DUPLICATE_CRATE -> "the duplicate crate display name";
            case CRATE_SHOP_COST -> "a whole-number per-crate shop cost (0 or greater)";
            case CRATE_HOURLY_CHANCE -> "an exact decimal chance from 0 through 100";
            case CONFIG_VALUE -> "the bounded setting value shown by the GUI";
            case ITEM_SEARCH -> "a vanilla item, enchantment, or trim name to search";
          };
      message(player, "&eType " + description + " in chat within 60 seconds, or type exactly &fcancel&e.");
      player.closeInventory();
    } catch (RuntimeException failure) {
      plugin.getLogger().log(Level.SEVERE, "Could not begin bounded admin prompt", failure);
      message(player, "&cA bounded prompt could not be started; nothing was changed.");
    }
  }

  /**
   * Reopens the screen that started the search with the typed query, always on page 0.
   */
  private void openItemSearchResult(
      Player player, AdminItemSearchDraft search, String query) {
    switch (search.target()) {
      case MATERIAL ->
          openItemPicker(
              player, new AdminInventoryAction.OpenItemPicker(
                  search.item(), search.category(), query, 0));
      case ENCHANTMENT ->
          openItemEnchantments(
              player, new AdminInventoryAction.OpenItemEnchantments(
                  search.item(), query, 0));
      case TRIM_PATTERN ->
          openTrimPatterns(
              player, new AdminInventoryAction.OpenTrimPatterns(
                  search.item(), query, 0));
    }
  }

  /**
   * Chooses the TTL from consumeOnce, issues a token, and puts the token, expiry, consume-once
   * flag and slot-to-action map into the inventory holder so later clicks can be matched to
   * actions. Every slot first gets a gray pane; action slots then overwrite theirs, so a 27-slot
   * layout with 2 actions shows 25 panes.
   */
  private void open(Player player, AdminMenuLayout layout) {
    AdminSessionToken token;
    try {
      Duration ttl = layout.consumeOnce() ? CONFIRM_TTL : MENU_TTL;
      token = sessions.issue(player.getUniqueId(), ttl, layout.consumeOnce());
    } catch (RuntimeException failure) {
      plugin.getLogger().log(Level.SEVERE, "Could not issue a bounded admin inventory session", failure);
      message(player, "&cThe admin menu is temporarily busy. Close it and try again.");
      return;
    }
    AdminInventoryHolder holder =
        new AdminInventoryHolder(
            player.getUniqueId(),
            token.token(),
            token.expiresAtMillis(),
            token.consumeOnce(),
            layout.actions());
    Inventory inventory =
        Bukkit.createInventory(holder, layout.size(), title(layout.titleContext()));
    // The holder is linked to the inventory right after creation.
    holder.attach(inventory);
    ItemStack filler = item(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
    for (int slot = 0; slot < inventory.getSize(); slot++) {
      inventory.setItem(slot, filler);
    }
    layout.actions().forEach((slot, action) -> inventory.setItem(slot, render(action)));
    player.openInventory(inventory);
  }

  /**
   * Draws one action slot. The first matching type wins; unknown actions get a plain paper item.
   * Crate, reward, config and player state is read live here, so a redraw shows changes made since
   * the last open.
   */
  private ItemStack render(AdminInventoryAction action) {
    if (action instanceof AdminInventoryAction.OpenHub) {
      return item(Material.ARROW, "&7Back", List.of());
    }
    if (action instanceof AdminInventoryAction.OpenCrates openCrates) {
      return item(
          Material.CHEST,
          openCrates.archived() ? "&7Archived Crates" : "&eCrates",
          List.of("&7Open the dynamic exact-ID crate list."));
    }
    if (action instanceof AdminInventoryAction.OpenCrate openCrate) {
      CrateDefinition crate = plugin.getCrateRegistry().findById(openCrate.crateId()).orElse(null);
      // An icon string that is not a usable Material falls back to a chest; a missing crate is
      // drawn as a barrier.
      Material material = crate == null ? Material.BARRIER : material(crate.icon(), Material.CHEST);
      String name = crate == null ? "&cUnavailable crate" : crate.displayName();
      List<String> lore =
          crate == null
              ? List.of("&cThis exact crate was removed.")
              : List.of("&8ID: " + crate.id(), crate.enabled() ? "&aEnabled" : "&cDisabled", "&eClick to manage");
      return item(material, name, lore);
    }
    if (action instanceof AdminInventoryAction.OpenCrateSection openCrateSection) {
      CrateDefinition crate =
          plugin.getCrateRegistry().findById(openCrateSection.crateId()).orElse(null);
      if (crate == null) {
        return item(Material.BARRIER, "&cCrate unavailable", List.of());
      }
      return switch (openCrateSection.section()) {
        case AVAILABILITY_SHOP -> item(
            Material.EMERALD,
            "&aAvailability & Shop",
            List.of(
                crate.enabled() ? "&aCrate enabled" : "&cCrate disabled",
                crate.shopEnabled() ? "&aShop enabled &7at &e" + crate.shopCost() : "&cShop disabled",
                "&eClick to manage"));
        case HOURLY_DROPS -> item(
            Material.CLOCK,
            "&eHourly Drops",
            List.of(
                crate.hourlyDropEnabled() ? "&aEnabled" : "&cDisabled",
                "&7Chance: &e" + ExactYamlNumber.toPlainString(
                    crate.hourlyDropChancePercent(), "hourly drop chance") + "%",
                "&7Amount: &e" + crate.hourlyDropAmount(),
                "&eClick to manage"));
        case APPEARANCE_NPC -> item(
            Material.PAINTING,
            "&bAppearance & NPC",
            List.of(
                "&7Icon: &e" + crate.icon(),
                "&7NPC bindings: &e" + crate.fancyNpcIds().size(),
                "&eClick to manage"));
        case ADVANCED -> item(
            Material.REDSTONE_TORCH,
            "&cAdvanced Actions",
            List.of(
                crate.archived() ? "&7Status: &eArchived" : "&7Status: &aActive",
                "&7Duplicate, reorder, archive, or restore.",
                "&eClick to manage"));
      };
    }
    if (action instanceof AdminInventoryAction.ToggleCrateEnabled toggleCrateEnabled) {
      CrateDefinition crate =
          plugin.getCrateRegistry().findById(toggleCrateEnabled.crateId()).orElse(null);
      boolean enabled = crate != null && crate.enabled();
      return item(
          enabled ? Material.LIME_DYE : Material.GRAY_DYE,
          enabled ? "&aCrate enabled" : "&cCrate disabled",
          List.of("&7Click to toggle and save atomically."));
    }
    if (action instanceof AdminInventoryAction.BeginPrompt beginPrompt) {
      Material icon = switch (beginPrompt.draft().kind()) {
        case CREATE_CRATE, DUPLICATE_CRATE -> Material.ANVIL;
        case RENAME_CRATE -> Material.NAME_TAG;
        case CRATE_SHOP_COST -> Material.GOLD_INGOT;
        case CRATE_HOURLY_CHANCE -> Material.CLOCK;
        case CONFIG_VALUE -> Material.COMPARATOR;
        case ITEM_SEARCH -> Material.COMPASS;
      };
      // The label comes from the kind's enum name lower-cased with underscores as spaces:
      // CRATE_SHOP_COST becomes "Edit crate shop cost". toLowerCase() here uses the default
      // locale.
      return item(
          icon,
          beginPrompt.draft().kind() == AdminPromptKind.ITEM_SEARCH
              ? "&eSearch"
              : "&eEdit " + beginPrompt.draft().kind().name().toLowerCase().replace('_', ' '),
          List.of("&7Opens a bounded 60-second chat prompt.", "&cRight-click is not required."));
    }
    if (action instanceof AdminInventoryAction.SetCrateIcon setCrateIcon) {
      return item(
          material(setCrateIcon.materialKey(), Material.CHEST),
          "&e" + setCrateIcon.materialKey(),
          List.of("&7Use this typed material as the crate icon."));
    }
    if (action instanceof AdminInventoryAction.SetCrateIconFromHand) {
      return item(Material.ITEM_FRAME, "&eIcon from main hand",
          List.of("&7Copies only the held material type."));
    }
    if (action instanceof AdminInventoryAction.OpenIconPicker) {
      return item(Material.PAINTING, "&eTyped icon picker",
          List.of("&7Browse safe material IDs."));
    }
    if (action instanceof AdminInventoryAction.ToggleCrateShop toggleCrateShop) {
      CrateDefinition crate =
          plugin.getCrateRegistry().findById(toggleCrateShop.crateId()).orElse(null);
      return item(
          crate != null && crate.shopEnabled() ? Material.EMERALD : Material.COAL,
          "&ePer-crate shop: " + (crate != null && crate.shopEnabled() ? "&aON" : "&cOFF"),
          List.of(crate == null ? "&cCrate unavailable" : "&7Cost: &e" + crate.shopCost()));
    }
    if (action instanceof AdminInventoryAction.ToggleHourlyDrop toggleHourlyDrop) {
      CrateDefinition crate =
          plugin.getCrateRegistry().findById(toggleHourlyDrop.crateId()).orElse(null);
      return item(
          Material.CLOCK,
          "&eHourly drop: " + (crate != null && crate.hourlyDropEnabled() ? "&aON" : "&cOFF"),
          List.of(crate == null ? "&cCrate unavailable"
              : "&7Chance: &e" + ExactYamlNumber.toPlainString(
                  crate.hourlyDropChancePercent(), "hourly drop chance") + "%"));
    }
    if (action instanceof AdminInventoryAction.AdjustHourlyAmount adjustHourlyAmount) {
      CrateDefinition crate =
          plugin.getCrateRegistry().findById(adjustHourlyAmount.crateId()).orElse(null);
      return item(
          Material.HOPPER,
          "&eHourly amount: &f" + (crate == null ? "?" : crate.hourlyDropAmount()),
          List.of("&7Left +1, right -1."));
    }
    if (action instanceof AdminInventoryAction.OpenBindings) {
      return item(Material.LEAD, "&eExact FancyNPC bindings", List.of("&7No entity names are used."));
    }
    if (action instanceof AdminInventoryAction.BeginNpcBinding) {
      return item(Material.LEAD, "&aBind next FancyNPC", List.of("&7Expires in 60 seconds."));
    }
    if (action instanceof AdminInventoryAction.CancelNpcBinding) {
      return item(Material.BARRIER, "&cCancel NPC binding", List.of());
    }
    if (action instanceof AdminInventoryAction.UnbindNpc unbindNpc) {
      return item(Material.SHEARS, "&cUnbind exact NPC ID", List.of("&8ID: " + unbindNpc.npcId()));
    }
    if (action instanceof AdminInventoryAction.ArchiveCrate) {
      return item(Material.CHEST_MINECART, "&eArchive crate", List.of("&7Disables player use without deleting data."));
    }
    if (action instanceof AdminInventoryAction.RestoreCrate) {
      return item(Material.ENDER_CHEST, "&aRestore crate", List.of());
    }
    if (action instanceof AdminInventoryAction.RequestDeleteCrate
        || action instanceof AdminInventoryAction.DeleteCrate) {
      return item(Material.TNT, "&cPermanent crate delete", List.of("&cArchived crates only; confirmation expires in 15s."));
    }
    if (action instanceof AdminInventoryAction.MoveCrate moveCrate) {
      return item(
          Material.ARROW,
          moveCrate.direction() < 0 ? "&eMove crate earlier" : "&eMove crate later",
          List.of());
    }
    if (action instanceof AdminInventoryAction.OpenRewards openRewards) {
      CrateDefinition crate =
          plugin.getCrateRegistry().findById(openRewards.crateId()).orElse(null);
      return item(
          Material.ENDER_CHEST,
          "&dManage Loot",
          List.of(
              "&7Current rewards: &e" + (crate == null ? "?" : crate.rewards().size()),
              "&7Add, edit, preview, and reorder loot."));
    }
    if (action instanceof AdminInventoryAction.OpenAddReward) {
      return item(Material.LIME_DYE, "&aAdd Reward",
          List.of("&7Choose an item, Wolf tool, or Fang booster."));
    }
    if (action instanceof AdminInventoryAction.OpenItemPicker openItemPicker) {
      Material icon = switch (openItemPicker.category()) {
        case ALL -> Material.NETHER_STAR;
        case WEAPONS -> Material.DIAMOND_SWORD;
        case ARMOR -> Material.DIAMOND_HELMET;
        case TOOLS -> Material.DIAMOND_PICKAXE;
        case FOOD -> Material.GOLDEN_APPLE;
        case BLOCKS -> Material.GRASS_BLOCK;
        case MISC -> Material.CHEST;
      };
      return item(icon, "&e" + display(openItemPicker.category().name()), List.of(
          openItemPicker.query().isBlank() ? "&7Browse vanilla items"
              : "&7Search: &f" + openItemPicker.query(), "&eClick to open"));
    }
    if (action instanceof AdminInventoryAction.NavigatePage navigatePage) {
      // Pages are zero-based: currentPage 0 with direction +1 shows "Go to page 2".
      return item(
          Material.ARROW,
          navigatePage.direction() < 0 ? "&e← Previous Page" : "&eNext Page →",
          List.of(
              "&7Go to page " + (navigatePage.currentPage() + navigatePage.direction() + 1)
                  + " of " + navigatePage.totalPages(),
              "&eClick to navigate"));
    }
    if (action instanceof AdminInventoryAction.SelectItemMaterial selectItemMaterial) {
      return item(material(selectItemMaterial.materialKey(), Material.BARRIER),
          "&e" + display(selectItemMaterial.materialKey()),
          List.of("&7Select this vanilla material."));
    }
    if (action instanceof AdminInventoryAction.OpenItemEditor) {
      return item(Material.ARROW, "&7Back to Item Editor", List.of("&7Unsaved changes are kept."));
    }
    // Builds the draft exactly as a save would and appends a preview line to its lore; a build
    // failure becomes a barrier carrying the exception message.
    if (action instanceof AdminInventoryAction.PreviewItemDraft previewItemDraft) {
      try {
        var rendered = ItemRewardCodec.build(
            ItemRewardCodec.toRewardFields(previewItemDraft.draft().item()));
        var meta = rendered.getItemMeta();
        if (meta != null) {
          var lore = new ArrayList<String>();
          if (meta.hasLore() && meta.getLore() != null) {
            lore.addAll(meta.getLore());
          }
          lore.add(ColorUtil.translate("&aLive unsaved preview"));
          meta.setLore(lore);
          rendered.setItemMeta(meta);
        }
        return rendered;
      } catch (RuntimeException invalid) {
        return item(Material.BARRIER, "&cInvalid item preview", List.of("&c" + invalid.getMessage()));
      }
    }
    if (action instanceof AdminInventoryAction.AdjustItemAmount adjustItemAmount) {
      return item(
          Material.HOPPER,
          "&eAmount: &f" + adjustItemAmount.draft().item().amount(),
          List.of("&7Left +1, right -1."));
    }
    if (action instanceof AdminInventoryAction.OpenItemEnchantments openItemEnchantments) {
      return item(Material.ENCHANTING_TABLE, "&dEnchantments", List.of(
          "&7Applied: &e" + openItemEnchantments.draft().item().enchantments().size(),
          openItemEnchantments.query().isBlank() ? "&7Click to browse and search."
              : "&7Search: &f" + openItemEnchantments.query()));
    }
    if (action instanceof AdminInventoryAction.AdjustItemEnchantment adjustItemEnchantment) {
      int level = adjustItemEnchantment.draft().item().enchantments().stream()
          .filter(enchantment -> enchantment.key().equals(adjustItemEnchantment.enchantmentKey()))
          .mapToInt(ItemRewardEnchantment::level)
          .findFirst().orElse(0);
      // The display name cuts a leading "minecraft:" from the enchantment key, so keys are
      // expected to carry that namespace.
      return item(level > 0 ? Material.ENCHANTED_BOOK : Material.BOOK,
          (level > 0 ? "&a" : "&7") + display(adjustItemEnchantment.enchantmentKey()
              .substring("minecraft:".length())),
          List.of(level > 0 ? "&7Current level: &e" + level : "&7Not applied",
              "&7Left: add/cycle through level " + adjustItemEnchantment.maximumLevel(),
              "&7Right: remove"));
    }
    if (action instanceof AdminInventoryAction.OpenTrimPatterns openTrimPatterns) {
      return item(Material.SMITHING_TABLE, "&bTrim Pattern", List.of(
          "&7Current: &e" + openTrimPatterns.draft().item().trimPattern().orElse("None"),
          "&7Click to browse and search."));
    }
    if (action instanceof AdminInventoryAction.SelectTrimPattern selectTrimPattern) {
      return item(selectTrimPattern.patternKey().isPresent()
              ? Material.DIAMOND_CHESTPLATE : Material.BARRIER,
          selectTrimPattern.patternKey().map(key -> "&e" + display(
              key.substring("minecraft:".length()))).orElse("&cRemove Trim"),
          List.of("&7Select this trim pattern."));
    }
    if (action instanceof AdminInventoryAction.OpenTrimMaterials openTrimMaterials) {
      return item(Material.AMETHYST_SHARD, "&bTrim Material", List.of(
          "&7Current: &e" + openTrimMaterials.draft().item().trimMaterial().orElse("None"),
          "&7Click to choose the trim color."));
    }
    if (action instanceof AdminInventoryAction.SelectTrimMaterial selectTrimMaterial) {
      // Only these trim materials get a matching item icon; any other key falls back to an
      // amethyst shard.
      String key = selectTrimMaterial.materialKey().substring("minecraft:".length());
      Material icon = switch (key) {
        case "diamond" -> Material.DIAMOND;
        case "gold" -> Material.GOLD_INGOT;
        case "iron" -> Material.IRON_INGOT;
        case "emerald" -> Material.EMERALD;
        case "redstone" -> Material.REDSTONE;
        case "lapis" -> Material.LAPIS_LAZULI;
        case "quartz" -> Material.QUARTZ;
        case "copper" -> Material.COPPER_INGOT;
        case "netherite" -> Material.NETHERITE_INGOT;
        default -> Material.AMETHYST_SHARD;
      };
      return item(icon, "&e" + display(key), List.of("&7Select this trim material."));
    }
    if (action instanceof AdminInventoryAction.SaveItemReward saveItemReward) {
      return item(Material.EMERALD_BLOCK, "&aSave Reward", List.of(
          saveItemReward.draft().rewardId().isPresent()
              ? "&7Save changes to this exact reward." : "&7Add this new reward.",
          "&7Enchantments and armor trim are preserved."));
    }
    if (action instanceof AdminInventoryAction.EditReward editReward) {
      return rewardPreview(
          editReward.crateId(), editReward.rewardId(),
          "&eLeft-click edit &7• &bRight-click preview");
    }
    if (action instanceof AdminInventoryAction.AddHeldReward) {
      return item(
          Material.ITEM_FRAME,
          "&aAdd item from main hand",
          List.of(
              "&7Copies the safe item whitelist or a typed spawner.",
              "&7Other PDC, container, and block-state items are refused."));
    }
    if (action instanceof AdminInventoryAction.AddFangBooster) {
      return item(Material.POTION, "&eAdd authenticated Fang booster",
          List.of("&7Creates a 2x booster lasting 5 minutes.",
              "&7Edit its multiplier and duration in the next screen."));
    }
    if (action instanceof AdminInventoryAction.ReplaceHeldReward) {
      return item(
          Material.ITEM_FRAME,
          "&eReplace from main hand",
          List.of(
              "&7Replaces the reward with a safe item or typed spawner.",
              "&7Other PDC, container, and block-state items are refused."));
    }
    if (action instanceof AdminInventoryAction.OpenToolPicker) {
      return item(Material.NETHERITE_PICKAXE, "&bChoose Wolf Tool",
          List.of("&7Browse the secure catalog by category."));
    }
    if (action instanceof AdminInventoryAction.OpenToolCategory openToolCategory) {
      Material icon = switch (openToolCategory.category()) {
        case WEAPONS -> Material.NETHERITE_SWORD;
        case MINING -> Material.NETHERITE_PICKAXE;
        case RANGED -> Material.BOW;
        case ARMOR -> Material.NETHERITE_CHESTPLATE;
        case UTILITY -> Material.FISHING_ROD;
      };
      long count = plugin.getToolManager().getCatalog().definitions().stream()
          .filter(tool -> tool.category() == openToolCategory.category()).count();
      return item(icon, "&e" + display(openToolCategory.category().name()),
          List.of("&7Canonical tools: &e" + count, "&eClick to browse"));
    }
    if (action instanceof AdminInventoryAction.BeginCustomTool) {
      return item(Material.NETHER_STAR, "&dCreate Custom Wolf Item",
          List.of("&7Choose a category, base item, and one ability.",
              "&7No held item is required."));
    }
    if (action instanceof AdminInventoryAction.SelectCustomToolCategory selectCustomToolCategory) {
      Material icon = switch (selectCustomToolCategory.category()) {
        case WEAPONS -> Material.NETHERITE_SWORD;
        case MINING -> Material.NETHERITE_PICKAXE;
        case RANGED -> Material.BOW;
        case ARMOR -> Material.NETHERITE_CHESTPLATE;
        case UTILITY -> Material.COMPASS;
      };
      return item(icon, "&e" + display(selectCustomToolCategory.category().name()),
          List.of("&7Choose a compatible vanilla base item."));
    }
    if (action instanceof AdminInventoryAction.SelectCustomToolMaterial selectCustomToolMaterial) {
      // Material.valueOf throws for a key that is not an enum constant, and nothing in this method
      // catches it.
      Material material = Material.valueOf(selectCustomToolMaterial.materialKey());
      return item(material, "&e" + display(selectCustomToolMaterial.materialKey()),
          List.of("&7Choose this base and select one ability."));
    }
    if (action instanceof AdminInventoryAction.SaveCustomTool saveCustomTool) {
      var ability = ToolAbilityCatalog.definition(saveCustomTool.ability());
      return item(Material.ENCHANTED_BOOK, "&d" + ability.displayName(),
          List.of("&7" + ability.description(), "&eClick to save this one ability."));
    }
    if (action instanceof AdminInventoryAction.SelectToolReward selectToolReward) {
      var definition = plugin.getToolManager().findToolDefinition(selectToolReward.toolId()).orElse(null);
      if (definition == null) {
        return item(Material.BARRIER, "&cUnavailable canonical tool",
            List.of("&8ID: " + selectToolReward.toolId()));
      }
      var lore = new ArrayList<String>();
      lore.add(definition.description());
      lore.add("&7Category: &e" + display(definition.category().name()));
      lore.add("&7Ability: &e" + definition.ability()
          .map(ability -> display(ability.name())).orElse("Standard tool"));
      lore.add("&8Canonical ID: " + definition.id());
      lore.add(selectToolReward.rewardId().isPresent()
          ? "&eReplace exact reward" : "&aAdd as new reward");
      return item(definition.material(), definition.displayName(), lore);
    }
    if (action instanceof AdminInventoryAction.AdjustRewardDays adjustRewardDays) {
      // Shows the stored "days" value, or "?" when the reward or the field is missing.
      Map<String, Object> reward = reward(adjustRewardDays.crateId(), adjustRewardDays.rewardId()).orElse(Map.of());
      return item(Material.CLOCK, "&eTool duration: &f" + reward.getOrDefault("days", "?"),
          List.of("&7Left +1 day, right -1 day.", "&7Allowed range: 1-3650."));
    }
    if (action instanceof AdminInventoryAction.AdjustFangBoosterMultiplier adjustFangBoosterMultiplier) {
      // Decoding failures and missing rewards both give the "Invalid Fang booster" barrier.
      var definition = boosterDefinition(adjustFangBoosterMultiplier.crateId(), adjustFangBoosterMultiplier.rewardId()).orElse(null);
      return item(definition == null ? Material.BARRIER : Material.GLOWSTONE_DUST,
          definition == null ? "&cInvalid Fang booster" : "&eMultiplier: &f" + definition.multiplier() + "x",
          List.of("&7Left +1, right -1.", "&7Allowed range: 2-1000."));
    }
    if (action instanceof AdminInventoryAction.AdjustFangBoosterDuration adjustFangBoosterDuration) {
      var definition = boosterDefinition(adjustFangBoosterDuration.crateId(), adjustFangBoosterDuration.rewardId()).orElse(null);
      return item(definition == null ? Material.BARRIER : Material.CLOCK,
          definition == null ? "&cInvalid Fang booster" : "&eDuration: &f" + definition.durationSeconds() + " seconds",
          List.of("&7Left +60 seconds, right -60 seconds.", "&7Allowed range: 1 second-365 days."));
    }
    if (action instanceof AdminInventoryAction.OpenOrePicker) {
      return item(Material.DIAMOND_ORE, "&bEditable ore selection",
          List.of("&7Uses a closed catalog of exact material IDs.", "&7An explicit empty selection is preserved."));
    }
    if (action instanceof AdminInventoryAction.ToggleRewardOre toggleRewardOre) {
      // Ticked when the stored selection, read through the closed ORE_KEYS catalog, contains this
      // ore; a missing reward reads as unticked.
      boolean selected = reward(toggleRewardOre.crateId(), toggleRewardOre.rewardId())
          .map(value -> RewardOreSelection.selected(value, ORE_KEYS).contains(toggleRewardOre.oreKey()))
          .orElse(false);
      return item(material(toggleRewardOre.oreKey(), Material.STONE),
          (selected ? "&a✔ " : "&7✘ ") + toggleRewardOre.oreKey(),
          List.of("&7Click to " + (selected ? "remove" : "add") + " this exact ore ID."));
    }
    if (action instanceof AdminInventoryAction.DuplicateReward) {
      return item(Material.SLIME_BALL, "&aDuplicate reward", List.of("&7Creates a fresh hidden reward ID."));
    }
    if (action instanceof AdminInventoryAction.MoveReward moveReward) {
      return item(Material.ARROW, moveReward.direction() < 0 ? "&eMove reward earlier" : "&eMove reward later",
          List.of("&7Reorders by exact stable reward ID."));
    }
    if (action instanceof AdminInventoryAction.ConfirmDeleteReward
        || action instanceof AdminInventoryAction.DeleteReward) {
      return item(Material.TNT, "&cPermanently delete reward", List.of("&cOne-shot confirmation expires in 15 seconds."));
    }

    if (action instanceof AdminInventoryAction.PreviewCrate
        || action instanceof AdminInventoryAction.PreviewRewards) {
      return item(Material.SPYGLASS,
          "&eAuthoritative reward preview", List.of("&7Uses the same server-side renderer as crate delivery."));
    }
    if (action instanceof AdminInventoryAction.PreviewReward previewReward) {
      return rewardPreview(
          previewReward.crateId(), previewReward.rewardId(), "&7Preview only - this inventory cannot grant it.");
    }
    if (action instanceof AdminInventoryAction.OpenConfig openConfig) {
      Material icon = switch (openConfig.category()) {
        case SHOP_SPAWNERS -> Material.SPAWNER;
        case SHOP_BOOSTERS -> Material.POTION;
        case SHOP_TRANSFORMATION -> Material.BONE;
        case AFK_REWARDS -> Material.CLOCK;
        case PVP_REWARDS -> Material.IRON_SWORD;
        case TOOL_ABILITIES -> Material.NETHERITE_PICKAXE;
      };
      return item(icon, "&e" + display(openConfig.category().name()),
          List.of("&7Open allowlisted bounded settings."));
    }
    if (action instanceof AdminInventoryAction.EditConfigSetting editConfigSetting) {
      return renderConfigSetting(editConfigSetting.settingId(), false);
    }
    if (action instanceof AdminInventoryAction.ToggleConfigSetting toggleConfigSetting) {
      return renderConfigSetting(toggleConfigSetting.settingId(), true);
    }
    if (action instanceof AdminInventoryAction.CaptureAfkZone) {
      return item(Material.RECOVERY_COMPASS, "&eSet AFK zone here",
          List.of("&7Atomically captures your current world and coordinates.",
              "&7Uses the current bounded AFK radius (1-100)."));
    }
    if (action instanceof AdminInventoryAction.OpenToolEnchantGroups) {
      return item(Material.ENCHANTING_TABLE, "&dCanonical tool enchantments",
          List.of("&7Each group is bound to a canonical Wolf tool ID."));
    }
    if (action instanceof AdminInventoryAction.OpenToolEnchants openToolEnchants) {
      ToolDefinition definition =
          plugin.getToolManager().findToolDefinition(openToolEnchants.toolId()).orElse(null);
      return definition == null
          ? item(Material.BARRIER, "&cUnavailable tool group",
              List.of("&8ID: " + openToolEnchants.toolId()))
          : item(
              definition.material(),
              definition.displayName(),
              List.of("&8Canonical ID: " + definition.id(), "&eEdit registered vanilla enchants"));
    }
    if (action instanceof AdminInventoryAction.AdjustToolEnchant adjustToolEnchant) {
      return renderToolEnchant(adjustToolEnchant);
    }
    if (action instanceof AdminInventoryAction.OpenGrantCrates) {
      return item(Material.TRIPWIRE_HOOK, "&eAdmin key grants",
          List.of("&7Choose a currently active exact crate ID."));
    }
    if (action instanceof AdminInventoryAction.ChooseGrantCrate chooseGrantCrate) {
      CrateDefinition crate =
          plugin.getCrateRegistry().findById(chooseGrantCrate.crateId()).orElse(null);
      if (crate == null || !crate.active()) {
        return item(Material.BARRIER, "&cCrate no longer active",
            List.of("&8Exact ID: " + chooseGrantCrate.crateId()));
      }
      return item(
          material(crate.icon(), Material.CHEST),
          crate.displayName(),
          List.of("&8Exact ID: " + crate.id(), "&eChoose for a new key grant."));
    }
    if (action instanceof AdminInventoryAction.OpenGrantPlayers openGrantPlayers) {
      return item(Material.ARROW, "&eReturn to captured players",
          List.of(
              "&7Amount: &f" + openGrantPlayers.draft().amount(),
              "&7Selected UUIDs: &f" + openGrantPlayers.draft().targetIds().size()));
    }
    if (action instanceof AdminInventoryAction.ToggleGrantTarget toggleGrantTarget) {
      // Bukkit.getPlayer returns null for an offline player, so the captured UUID text is shown
      // instead of a name.
      Player target = Bukkit.getPlayer(toggleGrantTarget.targetId());
      boolean selected = toggleGrantTarget.draft().targetIds().contains(toggleGrantTarget.targetId());
      String targetName =
          target == null ? toggleGrantTarget.targetId().toString() : target.getName();
      return item(
          selected ? Material.LIME_DYE : Material.PLAYER_HEAD,
          (selected ? "&a✔ " : "&7✘ ") + targetName,
          List.of(
              "&8Captured UUID: " + toggleGrantTarget.targetId(),
              target != null && target.isOnline() ? "&aCurrently online" : "&cCurrently offline",
              "&7Click to " + (selected ? "remove" : "select") + "."));
    }
    if (action instanceof AdminInventoryAction.AdjustGrantAmount adjustGrantAmount) {
      return item(Material.HOPPER, "&eGrant amount: &f" + adjustGrantAmount.draft().amount(),
          List.of("&7Left +1, right -1; allowed range 1-64."));
    }
    if (action instanceof AdminInventoryAction.RequestGrantConfirmation requestGrantConfirmation) {
      return item(Material.WRITABLE_BOOK, "&eReview one-shot grant", List.of(
          "&7Amount each: &f" + requestGrantConfirmation.draft().amount(),
          "&7Captured UUIDs: &f" + requestGrantConfirmation.draft().targetIds().size(),
          "&7Confirmation expires in 15 seconds."));
    }
    if (action instanceof AdminInventoryAction.ExecuteGrant executeGrant) {
      return item(
          Material.EMERALD_BLOCK,
          "&aExecute durable key grant",
          List.of(
              "&8Exact crate ID: " + executeGrant.draft().crateId(),
              "&7Amount each: &f" + executeGrant.draft().amount(),
              "&7Captured UUIDs: &f" + executeGrant.draft().targetIds().size(),
              "&cThis confirmation is consumed once."));
    }
    return item(Material.PAPER, "&eAdmin action", List.of());
  }

  /**
   * Live lookup of one reward by crate and reward ID; empty if either is missing.
   */
  private Optional<Map<String, Object>> reward(String crateId, String rewardId) {
    return plugin.getCrateRegistry().findById(crateId)
        .flatMap(crate -> findReward(crate, rewardId));
  }

  /**
   * Decodes booster settings from the stored fields; an IllegalArgumentException from decoding
   * gives empty.
   */
  private Optional<FangBoosterDefinition> boosterDefinition(
      String crateId, String rewardId) {
    try {
      return reward(crateId, rewardId).map(FangBoosterRewardCodec::decode);
    } catch (IllegalArgumentException invalid) {
      return Optional.empty();
    }
  }

  /**
   * Uses the crate manager's own admin renderer and edits a clone, appending the reward ID and a
   * cosmetic line to existing lore. An unrenderable reward, missing meta or a refused meta update
   * each get their own barrier.
   */
  private ItemStack rewardPreview(String crateId, String rewardId, String cosmeticLine) {
    ItemStack preview =
        plugin
            .getCrateManager()
            .buildRewardForAdmin(crateId, rewardId)
            .map(ItemStack::clone)
            .orElse(null);
    if (preview == null || preview.getType().isAir()) {
      return item(
          Material.BARRIER,
          "&cReward cannot be rendered",
          List.of("&8Exact reward ID: " + rewardId, "&cFix or replace this reward before players can claim it."));
    }
    ItemMeta meta = preview.getItemMeta();
    if (meta == null) {
      return item(Material.BARRIER, "&cReward metadata unavailable",
          List.of("&8Exact reward ID: " + rewardId));
    }
    List<String> lore = new ArrayList<>();
    if (meta.hasLore() && meta.getLore() != null) {
      lore.addAll(meta.getLore());
    }
    lore.add(ColorUtil.translate("&8Exact reward ID: " + rewardId));
    lore.add(ColorUtil.translate(cosmeticLine));
    meta.setLore(lore);
    if (!preview.setItemMeta(meta)) {
      return item(Material.BARRIER, "&cReward preview metadata failed",
          List.of("&8Exact reward ID: " + rewardId));
    }
    return preview;
  }

  /**
   * Reads the durable value on every draw. The toggle icon is lime only when the value is exactly
   * Boolean.TRUE; non-toggle slots always use a comparator. A read failure draws a barrier.
   */
  private ItemStack renderConfigSetting(String settingId, boolean toggle) {
    AdminConfigSetting setting =
        AdminConfigCatalog.findSetting(settingId).orElse(null);
    if (setting == null) {
      return item(Material.BARRIER, "&cUnavailable config setting",
          List.of("&8ID: " + settingId));
    }
    Object current;
    try {
      current = configStore.readCurrent(setting);
    } catch (IOException | RuntimeException failure) {
      return item(Material.BARRIER, "&cUnreadable config setting",
          List.of("&8ID: " + setting.stableId(), "&cCheck the server console."));
    }
    Material icon = toggle
        ? (Boolean.TRUE.equals(current) ? Material.LIME_DYE : Material.GRAY_DYE)
        : Material.COMPARATOR;
    return item(icon, "&e" + display(setting.stableId()), List.of(
        "&7Current durable value: &f" + current,
        toggle ? "&7Click to toggle and save." : "&7Click for a bounded 60-second prompt.",
        "&8Setting ID: " + setting.stableId()));
  }

  /**
   * Stored entries are "name:level" without a namespace, split at the last colon. With key
   * "minecraft:sharpness" and entries ["sharpness:5"] the level is 5. The first match wins, a
   * missing entry shows 0, and an unparsable level falls into the catch as a barrier.
   */
  private ItemStack renderToolEnchant(AdminInventoryAction.AdjustToolEnchant action) {
    AdminToolEnchantGroup group = enchantmentGroup(action.toolId()).orElse(null);
    if (group == null) {
      return item(Material.BARRIER, "&cUnavailable enchantment group", List.of());
    }
    int level = 0;
    try {
      String bareKey = action.enchantmentKey().substring("minecraft:".length());
      for (String encoded : configStore.readEnchantments(group)) {
        int separator = encoded.lastIndexOf(':');
        if (separator > 0 && bareKey.equals(encoded.substring(0, separator))) {
          level = Integer.parseInt(encoded.substring(separator + 1));
          break;
        }
      }
    } catch (IOException | RuntimeException failure) {
      return item(Material.BARRIER, "&cUnreadable enchantment value", List.of("&8" + action.enchantmentKey()));
    }
    return item(level > 0 ? Material.ENCHANTED_BOOK : Material.BOOK,
        "&d" + action.enchantmentKey(),
        List.of(
            "&7Current level: &f" + level,
            "&7Left +1, right -1/remove; maximum 255."));
  }

  /**
   * Only dots and dashes become spaces; case and underscores are unchanged, so "afk.radius" shows
   * as "afk radius".
   */
  private String display(String stableId) {
    return stableId.replace('.', ' ').replace('-', ' ');
  }

  /**
   * Needs an exact enum name; unknown names, null keys and air all give the fallback.
   */
  private Material material(String key, Material fallback) {
    try {
      Material found = Material.valueOf(key);
      return found.isAir() ? fallback : found;
    } catch (RuntimeException failure) {
      return fallback;
    }
  }

  /**
   * Colours the name and lore; an empty lore list leaves the item's lore untouched.
   */
  private ItemStack item(Material material, String name, List<String> lore) {
    ItemStack item = new ItemStack(material);
    ItemMeta meta = item.getItemMeta();
    if (meta != null) {
      meta.setDisplayName(ColorUtil.translate(name));
      if (!lore.isEmpty()) {
        ArrayList<String> colored = new ArrayList<>(lore.size());
        lore.forEach(line -> colored.add(ColorUtil.translate(line)));
        meta.setLore(colored);
      }
      item.setItemMeta(meta);
    }
    return item;
  }

  /**
   * Titles longer than 40 characters are cut to 40 before the fixed prefix is added.
   */
  private String title(String context) {
    String bounded = context.length() > 40 ? context.substring(0, 40) : context;
    return ColorUtil.translate("&8QuavaRen Admin &7- &f" + bounded);
  }

  /**
   * On a missing permission the player's sessions and prompt are dropped, they are told, and the
   * inventory closes. A null player only gets false.
   */
  private boolean requirePermission(Player player) {
    if (player != null && player.hasPermission("quavaren.admin")) {
      return true;
    }
    if (player != null) {
      onPlayerExit(player.getUniqueId());
      message(player, "&cYou no longer have permission to use QuavaRen administration.");
      player.closeInventory();
    }
    return false;
  }

  /**
   * Every message is prefixed with "messages.prefix" from the plugin config, empty when unset, and
   * colour codes are translated on the joined string.
   */
  private void message(Player player, String text) {
    player.sendMessage(ColorUtil.translate(
        plugin.getConfig().getString("messages.prefix", "") + text));
  }
}
