/*
 * Builds each admin inventory screen as an AdminMenuLayout: a size, a title and a map from slot
 * number to the AdminInventoryAction that a click there triggers. Each public method receives the
 * data it needs, such as a crate, a draft or lists of keys, and fills a LinkedHashMap, so a later
 * put on the same slot replaces an earlier one. List screens share grid(), which lays items into
 * the 21-cell area given by slot() and adds previous and next buttons whose targets come from a
 * page function the caller supplies. Actions carry the page or draft they were built from, so
 * going deeper and pressing back reopens the same page. The methods only decide placement; they
 * neither render items nor run actions.
 */
package com.quavaren.admin;

import com.quavaren.admin.AdminInventoryAction.*;
import com.quavaren.admin.catalog.AdminCrateCatalog;
import com.quavaren.admin.catalog.AdminCrateEntry;
import com.quavaren.admin.catalog.AdminRewardCatalog;
import com.quavaren.admin.catalog.AdminRewardEntry;
import com.quavaren.admin.config.AdminConfigCatalog;
import com.quavaren.admin.config.AdminConfigCategory;
import com.quavaren.admin.config.AdminConfigScalarType;
import com.quavaren.admin.item.AdminItemRewardDraft;
import com.quavaren.admin.item.AdminItemSearchDraft;
import com.quavaren.admin.item.AdminItemSearchTarget;
import com.quavaren.boosters.FangBoosterRewardCodec;
import com.quavaren.crates.CrateDefinition;
import com.quavaren.crates.CrateRegistrySnapshot;
import com.quavaren.libs.common.gui.model.PageSlice;
import com.quavaren.libs.common.gui.model.Pagination;
import com.quavaren.libs.common.item.AdminEnchantmentOption;
import com.quavaren.libs.common.item.AdminItemCategory;
import com.quavaren.libs.common.tool.CustomToolDraft;
import com.quavaren.libs.common.tool.ToolAbilityCatalog;
import com.quavaren.libs.common.tool.ToolAbilityDefinition;
import com.quavaren.libs.common.tool.ToolAbilityId;
import com.quavaren.libs.common.tool.ToolCategory;
import com.quavaren.libs.common.tool.ToolDefinition;
import com.quavaren.libs.common.tool.ToolDefinitionCatalog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.bukkit.Material;

/** The static admin screens: which action sits in which slot. */
public final class AdminMenuLayouts {
    /**
     * Three rows of seven cells, the exact area slot() covers: indexes 0 to 20 map to slots 10-16,
     * 19-25 and 28-34, so a full page never reaches the bottom control row.
     */
    private static final int PAGE_SIZE = 21;
    /**
     * The bottom row of a 54-slot screen runs from 45 to 53: previous sits at its left end, back
     * (49) in the middle and next (53) at the right end, which leaves 47 and 51 free for each
     * screen's extra buttons.
     */
    private static final int PREVIOUS = 45;
    private static final int BACK = 49;
    private static final int NEXT = 53;

    private AdminMenuLayouts() {
    }

    /**
     * Lays out the 36-slot hub: active and archived crate lists on 10 and 11, key grant and tool
     * enchant groups on 15 and 16, and one config button per category on the row below.
     */
    public static AdminMenuLayout hub() {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        actions.put(10, new OpenCrates(false, 0));
        actions.put(11, new OpenCrates(true, 0));
        actions.put(15, new OpenGrantCrates(0));
        actions.put(16, new OpenToolEnchantGroups(0));
        // A category's ordinal indexes this array, so it needs one entry for every
        // AdminConfigCategory; for example, ordinal 3 lands on 23. Slot 22, the middle of that
        // row, stays empty.
        int[] configSlots = {19, 20, 21, 23, 24, 25};
        for (AdminConfigCategory category : AdminConfigCategory.values()) {
            actions.put(configSlots[category.ordinal()], new OpenConfig(category, 0));
        }
        return new AdminMenuLayout(36, "Hub", actions);
    }

    /**
     * The archived flag chooses which catalog gets paged, and both the item buttons and the page
     * buttons are built with that same flag, so navigation stays inside the chosen list.
     */
    public static AdminMenuLayout crates(CrateRegistrySnapshot snapshot, boolean archived, int page) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        PageSlice<AdminCrateEntry> slice = (archived
                ? AdminCrateCatalog.archived(snapshot) : AdminCrateCatalog.active(snapshot)).page(page);
        // Buttons record slice.pageIndex(), the page the slice reports, rather than the raw page
        // argument, so a crate opened from here returns to the page that was actually shown.
        grid(actions, slice, entry -> new OpenCrate(entry.crateId(), slice.pageIndex()),
                target -> new OpenCrates(archived, target));
        // Crate creation is offered only on the active list; its prompt draft has no crate id and
        // remembers the list page.
        if (!archived) {
            actions.put(51, new BeginPrompt(
                    new AdminPromptDraft(AdminPromptKind.CREATE_CRATE, null, null, slice.pageIndex())));
        }
        actions.put(BACK, new OpenHub());
        return new AdminMenuLayout(54, archived ? "Archived Crates" : "Crates", actions);
    }

    /**
     * returnPage is the crate-list page; this screen only hands it on to the section buttons and
     * to back.
     */
    public static AdminMenuLayout crateDetail(CrateDefinition crate, int returnPage) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        int slot = 10;
        // Sections go two slots apart in declaration order starting at 10, so the first is at 10,
        // the second at 12 and the third at 14.
        for (AdminCrateSection section : AdminCrateSection.values()) {
            actions.put(slot, new OpenCrateSection(crate.id(), section, returnPage));
            slot += 2;
        }
        actions.put(21, new OpenRewards(crate.id(), 0));
        actions.put(23, new PreviewCrate(crate.id(), 0));
        // Back reopens the list this crate belongs to, archived or active, at the page it came
        // from.
        actions.put(31, new OpenCrates(crate.archived(), returnPage));
        return new AdminMenuLayout(36, crate.displayName(), actions);
    }

    /**
     * Here page is the crate-list page handed on by crateDetail; every action keeps it, so back on
     * 22 returns to the same crate detail and list page.
     */
    public static AdminMenuLayout crateSection(CrateDefinition crate, AdminCrateSection section, int page) {
        String id = crate.id();
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        switch (section) {
            case AVAILABILITY_SHOP -> {
                actions.put(11, new ToggleCrateEnabled(id, page));
                actions.put(13, new ToggleCrateShop(id, page));
                actions.put(15, prompt(AdminPromptKind.CRATE_SHOP_COST, id, page));
            }
            case HOURLY_DROPS -> {
                actions.put(11, new ToggleHourlyDrop(id, page));
                actions.put(13, prompt(AdminPromptKind.CRATE_HOURLY_CHANCE, id, page));
                actions.put(15, new AdjustHourlyAmount(id, page));
            }
            case APPEARANCE_NPC -> {
                actions.put(10, prompt(AdminPromptKind.RENAME_CRATE, id, page));
                actions.put(12, new SetCrateIconFromHand(id, page));
                actions.put(14, new OpenIconPicker(id, page, 0));
                actions.put(16, new OpenBindings(id, 0));
            }
            case ADVANCED -> {
                actions.put(10, prompt(AdminPromptKind.DUPLICATE_CRATE, id, page));
                // The two move buttons differ only in the step passed to MoveCrate, -1 and 1.
                actions.put(12, new MoveCrate(id, -1, page));
                actions.put(13, new MoveCrate(id, 1, page));
                // Slot 15 switches between archive and restore according to the crate's state.
                // Deletion can only be reached from an archived crate, and it goes through
                // RequestDeleteCrate rather than deleting directly.
                actions.put(15, crate.archived() ? new RestoreCrate(id, page) : new ArchiveCrate(id, page));
                if (crate.archived()) {
                    actions.put(16, new RequestDeleteCrate(id, page));
                }
            }
        }
        actions.put(22, new OpenCrate(id, page));
        return new AdminMenuLayout(27, crate.displayName(), actions);
    }

    public static AdminMenuLayout bindings(CrateDefinition crate, int page, boolean bindingArmed) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        // NPC ids are sorted before paging, so each id keeps its page and cell between opens;
        // clicking an id unbinds it.
        PageSlice<String> slice = Pagination.slice(crate.fancyNpcIds().stream().sorted().toList(), page, PAGE_SIZE);
        grid(actions, slice, npcId -> new UnbindNpc(crate.id(), npcId, slice.pageIndex()),
                target -> new OpenBindings(crate.id(), target));
        // bindingArmed decides slot 51. While armed it always offers cancel; otherwise binding can
        // begin only for an active crate, so an inactive crate that is not armed leaves 51 empty.
        if (bindingArmed) {
            actions.put(51, new CancelNpcBinding(crate.id(), slice.pageIndex()));
        } else if (crate.active()) {
            actions.put(51, new BeginNpcBinding(crate.id(), slice.pageIndex()));
        }
        // Back opens the APPEARANCE_NPC section with page 0 rather than with a carried return
        // page.
        actions.put(BACK, new OpenCrateSection(crate.id(), AdminCrateSection.APPEARANCE_NPC, 0));
        return new AdminMenuLayout(54, "NPCs - " + crate.displayName(), actions);
    }

    /**
     * Two page numbers travel together: materialPage pages this picker, and returnPage is the
     * crate-list page that the chosen icon and the back button go back to.
     */
    public static AdminMenuLayout iconPicker(
            String crateId, int returnPage, int materialPage, List<String> materials) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        PageSlice<String> slice = Pagination.slice(materials, materialPage, PAGE_SIZE);
        grid(actions, slice, key -> new SetCrateIcon(crateId, key, returnPage),
                target -> new OpenIconPicker(crateId, returnPage, target));
        actions.put(BACK, new OpenCrateSection(crateId, AdminCrateSection.APPEARANCE_NPC, returnPage));
        return new AdminMenuLayout(54, "Crate Icon", actions);
    }

    /**
     * Each loot entry opens its editor; 47 adds a reward, 49 goes back to the crate detail and 51
     * opens the preview list at its first page.
     */
    public static AdminMenuLayout rewards(CrateDefinition crate, int page) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        PageSlice<AdminRewardEntry> slice = AdminRewardCatalog.from(crate).page(page);
        grid(actions, slice, entry -> new EditReward(crate.id(), entry.rewardId(), slice.pageIndex()),
                target -> new OpenRewards(crate.id(), target));
        actions.put(47, new OpenAddReward(crate.id(), slice.pageIndex()));
        actions.put(BACK, new OpenCrate(crate.id(), 0));
        actions.put(51, new PreviewRewards(crate.id(), 0));
        return new AdminMenuLayout(54, "Loot - " + crate.displayName(), actions);
    }

    /**
     * Offers five ways to add a reward: a blank item draft, the held item, the tool picker, a
     * custom tool and a fang booster. Every option carries page so the flow can return to the loot
     * page, and Optional.empty() marks a new reward rather than a replacement.
     */
    public static AdminMenuLayout addReward(CrateDefinition crate, int page) {
        String id = crate.id();
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        // A blank draft opens the item picker on the ALL tab with no search text, at page 0.
        actions.put(10, new OpenItemPicker(AdminItemRewardDraft.blank(id, page), AdminItemCategory.ALL, "", 0));
        actions.put(11, new AddHeldReward(id, page));
        actions.put(13, new OpenToolPicker(id, Optional.empty(), page, 0));
        actions.put(14, new BeginCustomTool(id, Optional.empty(), page));
        actions.put(16, new AddFangBooster(id, page));
        actions.put(22, new OpenRewards(id, page));
        return new AdminMenuLayout(27, "Add Reward", actions);
    }

    /**
     * Every action carries the current draft, so the screen it leads to has all edits made so far;
     * slot 4 previews the draft and 51 saves it.
     */
    public static AdminMenuLayout itemEditor(AdminItemRewardDraft draft) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        actions.put(4, new PreviewItemDraft(draft));
        actions.put(19, new OpenItemPicker(draft, AdminItemCategory.ALL, "", 0));
        actions.put(20, new AdjustItemAmount(draft));
        actions.put(21, new OpenItemEnchantments(draft, "", 0));
        // Trim buttons appear only when the draft reports trim support; otherwise 23 and 24 stay
        // empty.
        if (draft.supportsTrim()) {
            actions.put(23, new OpenTrimPatterns(draft, "", 0));
            actions.put(24, new OpenTrimMaterials(draft, 0));
        }
        // A draft with a reward id edits an existing reward, so it also gets the shared management
        // row from rewardActions; a new draft does not.
        draft.rewardId().ifPresent(rewardId ->
                rewardActions(actions, draft.crateId(), rewardId, draft.returnPage()));
        actions.put(BACK, new OpenRewards(draft.crateId(), draft.returnPage()));
        actions.put(51, new SaveItemReward(draft));
        return new AdminMenuLayout(54, "Item Reward", actions);
    }

    /**
     * Looks up the reward's fields by matching "reward-id". When nothing matches, the empty map
     * gives a null type, so only the preview, the management row and back are placed.
     */
    public static AdminMenuLayout rewardDetail(CrateDefinition crate, String rewardId, int page) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        Map<String, Object> reward = crate.rewards().stream()
                .filter(fields -> rewardId.equals(fields.get("reward-id"))).findFirst().orElse(Map.of());
        Object type = reward.get("type");
        actions.put(4, new PreviewReward(crate.id(), rewardId, page));
        // WOLF_TOOL rewards get a days adjuster on 20 and, when the tool mines an area, the ore
        // picker on 22; fang boosters use the same two slots for multiplier and duration.
        if ("WOLF_TOOL".equals(type)) {
            actions.put(20, new AdjustRewardDays(crate.id(), rewardId, page));
            // Ores matter to area mining; custom tools are not in the standard catalog, so they keep the picker.
            boolean areaMine = ToolDefinitionCatalog.standard().find(String.valueOf(reward.get("tool")))
                    .map(tool -> tool.ability().orElse(null) == ToolAbilityId.AREA_MINE).orElse(true);
            // A reward with no "tool" field is looked up as the text "null" by String.valueOf;
            // unless the catalog has an id by that name, the lookup comes back empty and the
            // picker is shown.
            if (areaMine) {
                actions.put(22, new OpenOrePicker(crate.id(), rewardId, page));
            }
        } else if (FangBoosterRewardCodec.TYPE.equals(type)) {
            actions.put(20, new AdjustFangBoosterMultiplier(crate.id(), rewardId, page));
            actions.put(22, new AdjustFangBoosterDuration(crate.id(), rewardId, page));
        }
        // The common row goes on after the type-specific buttons; it uses 37-43 while those use 20
        // and 22, so nothing overlaps.
        rewardActions(actions, crate.id(), rewardId, page);
        actions.put(BACK, new OpenRewards(crate.id(), page));
        return new AdminMenuLayout(54, "Reward", actions);
    }

    /**
     * The top row holds one tab per AdminItemCategory at 1 + ordinal. Switching tabs keeps the
     * query but restarts at page 0, so a page number from another tab is never reused.
     */
    public static AdminMenuLayout itemPicker(
            AdminItemRewardDraft draft, AdminItemCategory category, String query, int page, List<String> materials) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        for (AdminItemCategory tab : AdminItemCategory.values()) {
            actions.put(1 + tab.ordinal(), new OpenItemPicker(draft, tab, query, 0));
        }
        PageSlice<String> slice = Pagination.slice(materials, page, PAGE_SIZE);
        grid(actions, slice, key -> new SelectItemMaterial(draft, key),
                target -> new OpenItemPicker(draft, category, query, target));
        actions.put(BACK, new OpenItemEditor(draft));
        // The search prompt records the current tab along with the draft.
        actions.put(51, search(draft, AdminItemSearchTarget.MATERIAL, category));
        return new AdminMenuLayout(54, "Item - " + category.name().toLowerCase(), actions);
    }

    /**
     * The query is not applied here; page buttons and each adjust action carry it so they reopen
     * with the same search.
     */
    public static AdminMenuLayout itemEnchantments(
            AdminItemRewardDraft draft, String query, int page, List<AdminEnchantmentOption> options) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        actions.put(4, new PreviewItemDraft(draft));
        PageSlice<AdminEnchantmentOption> slice = Pagination.slice(options, page, PAGE_SIZE);
        // Each button carries the option's maximum level along with its key, query and page, so
        // the adjust action has both the level cap and the way back to this page.
        grid(actions, slice,
                option -> new AdjustItemEnchantment(
                        draft, option.key(), option.maximumLevel(), query, slice.pageIndex()),
                target -> new OpenItemEnchantments(draft, query, target));
        actions.put(BACK, new OpenItemEditor(draft));
        actions.put(51, search(draft, AdminItemSearchTarget.ENCHANTMENT, AdminItemCategory.ALL));
        return new AdminMenuLayout(54, "Enchantments", actions);
    }

    public static AdminMenuLayout trimPatterns(
            AdminItemRewardDraft draft, String query, int page, List<String> patterns) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        actions.put(4, new PreviewItemDraft(draft));
        PageSlice<String> slice = Pagination.slice(patterns, page, PAGE_SIZE);
        grid(actions, slice, key -> new SelectTrimPattern(draft, Optional.of(key)),
                target -> new OpenTrimPatterns(draft, query, target));
        // Slot 47 clears the pattern by passing Optional.empty(); grid buttons set one with
        // Optional.of(key).
        actions.put(47, new SelectTrimPattern(draft, Optional.empty()));
        actions.put(BACK, new OpenItemEditor(draft));
        actions.put(51, search(draft, AdminItemSearchTarget.TRIM_PATTERN, AdminItemCategory.ALL));
        return new AdminMenuLayout(54, "Trim Pattern", actions);
    }

    /**
     * Trim materials take no query, so their page buttons carry only the draft and the page, and
     * no search is offered.
     */
    public static AdminMenuLayout trimMaterials(AdminItemRewardDraft draft, int page, List<String> materials) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        actions.put(4, new PreviewItemDraft(draft));
        PageSlice<String> slice = Pagination.slice(materials, page, PAGE_SIZE);
        grid(actions, slice, key -> new SelectTrimMaterial(draft, key),
                target -> new OpenTrimMaterials(draft, target));
        actions.put(BACK, new OpenItemEditor(draft));
        return new AdminMenuLayout(54, "Trim Material", actions);
    }

    /**
     * Standard categories sit at 10 + ordinal and the custom tool at 16. Slot 22 depends on
     * rewardId: a replacement returns to that reward's editor, a new reward returns to the add
     * menu. The explicit type argument lets the two action types share one Optional.
     */
    public static AdminMenuLayout toolCategories(String crateId, Optional<String> rewardId, int returnPage) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        for (ToolCategory category : ToolCategory.values()) {
            actions.put(10 + category.ordinal(), new OpenToolCategory(crateId, rewardId, category, returnPage, 0));
        }
        actions.put(16, new BeginCustomTool(crateId, rewardId, returnPage));
        actions.put(22, rewardId.<AdminInventoryAction>map(id -> new EditReward(crateId, id, returnPage))
                .orElseGet(() -> new OpenAddReward(crateId, returnPage)));
        return new AdminMenuLayout(27, "Wolf Tools", actions);
    }

    public static AdminMenuLayout toolPicker(
            String crateId, Optional<String> rewardId, ToolCategory category, int returnPage, int toolPage,
            List<ToolDefinition> definitions) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        // Filtering by category before slicing makes page counts and indexes per category rather
        // than over all definitions.
        List<ToolDefinition> tools = definitions.stream().filter(tool -> tool.category() == category).toList();
        grid(actions, Pagination.slice(tools, toolPage, PAGE_SIZE),
                tool -> new SelectToolReward(crateId, rewardId, tool.id(), returnPage),
                target -> new OpenToolCategory(crateId, rewardId, category, returnPage, target));
        actions.put(BACK, new OpenToolPicker(crateId, rewardId, returnPage, 0));
        return new AdminMenuLayout(54, "Wolf Tools - " + category.name().toLowerCase(), actions);
    }

    /**
     * Offers only categories that at least one ability lists, packed from 11 with no gaps: if the
     * second category has no ability, the third takes slot 12.
     */
    public static AdminMenuLayout customToolCategories(String crateId, Optional<String> rewardId, int returnPage) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        int slot = 11;
        for (ToolCategory category : ToolCategory.values()) {
            if (Arrays.stream(ToolAbilityId.values())
                    .anyMatch(id -> ToolAbilityCatalog.definition(id).categories().contains(category))) {
                actions.put(slot++, new SelectCustomToolCategory(crateId, rewardId, returnPage, category, 0));
            }
        }
        actions.put(22, new OpenToolPicker(crateId, rewardId, returnPage, 0));
        return new AdminMenuLayout(27, "Custom Wolf Item", actions);
    }

    /**
     * Paging reuses SelectCustomToolCategory with the target page, so the category click and page
     * navigation open the same screen at different pages; picking a material continues with
     * SelectCustomToolMaterial.
     */
    public static AdminMenuLayout customToolMaterials(
            String crateId, Optional<String> rewardId, int returnPage, ToolCategory category, int materialPage,
            List<String> materials) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        grid(actions, Pagination.slice(materials, materialPage, PAGE_SIZE),
                key -> new SelectCustomToolMaterial(crateId, rewardId, returnPage, category, key),
                target -> new SelectCustomToolCategory(crateId, rewardId, returnPage, category, target));
        actions.put(BACK, new BeginCustomTool(crateId, rewardId, returnPage));
        return new AdminMenuLayout(54, "Custom Wolf Item Base", actions);
    }

    public static AdminMenuLayout customToolAbilities(
            String crateId, Optional<String> rewardId, int returnPage, CustomToolDraft draft) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        // The draft must already have a category; an empty one throws NoSuchElementException here.
        // Material.valueOf throws IllegalArgumentException when the item's material name is not a
        // Bukkit Material constant.
        ToolCategory category = draft.category().orElseThrow();
        List<ToolAbilityId> abilities = ToolAbilityCatalog
                .compatible(category, Material.valueOf(draft.item().material())).stream()
                .map(ToolAbilityDefinition::id).sorted().toList();
        // Abilities are sorted in enum order and not paged; each index goes straight through
        // slot(), and clicking one saves the tool with that ability.
        for (int index = 0; index < abilities.size(); index++) {
            actions.put(slot(index), new SaveCustomTool(crateId, rewardId, returnPage, draft, abilities.get(index)));
        }
        actions.put(BACK, new SelectCustomToolCategory(crateId, rewardId, returnPage, category, 0));
        return new AdminMenuLayout(54, "Custom Wolf Item Ability", actions);
    }

    /**
     * Uses the same list and paging as rewards(), but each button opens the reward's preview
     * instead of its editor.
     */
    public static AdminMenuLayout previewRewards(CrateDefinition crate, int page) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        PageSlice<AdminRewardEntry> slice = AdminRewardCatalog.from(crate).page(page);
        grid(actions, slice, entry -> new PreviewReward(crate.id(), entry.rewardId(), slice.pageIndex()),
                target -> new PreviewRewards(crate.id(), target));
        actions.put(BACK, new OpenCrate(crate.id(), 0));
        return new AdminMenuLayout(54, "Preview - " + crate.displayName(), actions);
    }

    /**
     * Puts the reward preview in the centre of the 27-slot screen and back to the loot list on 22;
     * Map.of is enough since nothing is added afterwards.
     */
    public static AdminMenuLayout rewardPreview(CrateDefinition crate, String rewardId, int page) {
        return new AdminMenuLayout(27, "Preview - " + crate.displayName(), Map.of(
                13, new PreviewReward(crate.id(), rewardId, page),
                22, new OpenRewards(crate.id(), page)));
    }

    /**
     * Boolean settings toggle in place from the grid, while every other scalar type opens an
     * editor; both keep the stable id and the page shown.
     */
    public static AdminMenuLayout configCategory(AdminConfigCategory category, int page) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        var slice = Pagination.slice(AdminConfigCatalog.settings(category), page, PAGE_SIZE);
        grid(actions, slice, setting -> setting.scalarType() == AdminConfigScalarType.BOOLEAN
                        ? new ToggleConfigSetting(setting.stableId(), slice.pageIndex())
                        : new EditConfigSetting(setting.stableId(), slice.pageIndex()),
                target -> new OpenConfig(category, target));
        // Only the AFK rewards category adds the zone-capture button on 51.
        if (category == AdminConfigCategory.AFK_REWARDS) {
            actions.put(51, new CaptureAfkZone(slice.pageIndex()));
        }
        actions.put(BACK, new OpenHub());
        return new AdminMenuLayout(54, "Config - " + category.name().toLowerCase(), actions);
    }

    /**
     * OpenToolEnchantGroups::new serves as the page function because its constructor takes just
     * the page; each group opens its tool's enchant list at page 0.
     */
    public static AdminMenuLayout toolEnchantGroups(int page) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        var slice = Pagination.slice(AdminConfigCatalog.enchantmentGroups(), page, PAGE_SIZE);
        grid(actions, slice, group -> new OpenToolEnchants(group.toolId(), 0),
                OpenToolEnchantGroups::new);
        actions.put(BACK, new OpenHub());
        return new AdminMenuLayout(54, "Tool Enchantments", actions);
    }

    /**
     * This screen does not carry the groups page, so back always opens the groups list at page 0.
     */
    public static AdminMenuLayout toolEnchants(String toolId, int page, List<String> enchantmentKeys) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        PageSlice<String> slice = Pagination.slice(enchantmentKeys, page, PAGE_SIZE);
        grid(actions, slice, key -> new AdjustToolEnchant(toolId, key, slice.pageIndex()),
                target -> new OpenToolEnchants(toolId, target));
        actions.put(BACK, new OpenToolEnchantGroups(0));
        return new AdminMenuLayout(54, "Enchantments - " + toolId, actions);
    }

    /**
     * Confirming on 11 deletes the crate, and 15 cancels back to its detail. The three
     * confirmation screens are the only layouts here built with the trailing true argument.
     */
    public static AdminMenuLayout deleteCrateConfirmation(String crateId, int page) {
        return new AdminMenuLayout(27, "Delete crate?", Map.of(
                11, new DeleteCrate(crateId, page),
                15, new OpenCrate(crateId, page)), true);
    }

    /**
     * Ores are not paged: every ore gets a cell through slot() and toggles that ore on the reward,
     * and back returns to the reward editor.
     */
    public static AdminMenuLayout orePicker(String crateId, String rewardId, int page, List<String> ores) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        for (int index = 0; index < ores.size(); index++) {
            actions.put(slot(index), new ToggleRewardOre(crateId, rewardId, ores.get(index), page));
        }
        actions.put(BACK, new EditReward(crateId, rewardId, page));
        return new AdminMenuLayout(54, "Ores", actions);
    }

    /**
     * Follows the same 11 confirm and 15 cancel pattern as crate deletion, cancelling back to the
     * reward editor.
     */
    public static AdminMenuLayout deleteRewardConfirmation(String crateId, String rewardId, int page) {
        return new AdminMenuLayout(27, "Delete reward?", Map.of(
                11, new DeleteReward(crateId, rewardId, page),
                15, new EditReward(crateId, rewardId, page)), true);
    }

    /**
     * Filters the active catalog's entries again by AdminCrateEntry::active and pages them here
     * with PAGE_SIZE, not through the catalog's own page(); choosing a crate carries no page.
     */
    public static AdminMenuLayout grantCrates(CrateRegistrySnapshot snapshot, int page) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        List<AdminCrateEntry> active = AdminCrateCatalog.active(snapshot).entries().stream()
                .filter(AdminCrateEntry::active).toList();
        grid(actions, Pagination.slice(active, page, PAGE_SIZE), entry -> new ChooseGrantCrate(entry.crateId()),
                OpenGrantCrates::new);
        actions.put(BACK, new OpenHub());
        return new AdminMenuLayout(54, "Key Grant - crate", actions);
    }

    /**
     * The page lives in the draft. current is the draft set to the page the slice actually shows,
     * so toggles, amount and confirmation all keep that page, while page buttons build a fresh
     * draft with the target page.
     */
    public static AdminMenuLayout grantPlayers(AdminGrantDraft draft, List<UUID> online) {
        Map<Integer, AdminInventoryAction> actions = new LinkedHashMap<>();
        PageSlice<UUID> slice = Pagination.slice(online, draft.playerPage(), PAGE_SIZE);
        AdminGrantDraft current = draft.withPage(slice.pageIndex());
        grid(actions, slice, targetId -> new ToggleGrantTarget(current, targetId),
                target -> new OpenGrantPlayers(current.withPage(target)));
        actions.put(47, new AdjustGrantAmount(current));
        actions.put(BACK, new OpenGrantCrates(0));
        actions.put(51, new RequestGrantConfirmation(current));
        return new AdminMenuLayout(54, "Key Grant - players", actions);
    }

    /**
     * Confirming runs ExecuteGrant with the draft as it stands; cancelling reopens the player list
     * with the same draft, keeping its selections and page.
     */
    public static AdminMenuLayout grantConfirmation(AdminGrantDraft draft) {
        return new AdminMenuLayout(27, "Confirm key grant", Map.of(
                11, new ExecuteGrant(draft),
                15, new OpenGrantPlayers(draft)), true);
    }

    /**
     * page maps a page index to the action that opens that page; NavigatePage wraps that action
     * together with the step, the current index and the total page count.
     */
    private static <T> void grid(
            Map<Integer, AdminInventoryAction> actions, PageSlice<T> slice,
            Function<T, AdminInventoryAction> button, IntFunction<AdminInventoryAction> page) {
        for (int index = 0; index < slice.items().size(); index++) {
            actions.put(slot(index), button.apply(slice.items().get(index)));
        }
        // Page buttons appear only where a neighbouring page exists: on the middle page of three
        // both 45 and 53 are set, while on the first page 45 stays empty.
        if (slice.hasPrevious()) {
            actions.put(PREVIOUS, new NavigatePage(
                    page.apply(slice.pageIndex() - 1), -1, slice.pageIndex(), slice.totalPages()));
        }
        if (slice.hasNext()) {
            actions.put(NEXT, new NavigatePage(
                    page.apply(slice.pageIndex() + 1), 1, slice.pageIndex(), slice.totalPages()));
        }
    }

    /**
     * Places the management row for an existing reward on 37-43, leaving 40 empty: replace from
     * hand, tool picker, duplicate, move by -1 and 1, and delete through a confirmation screen.
     */
    private static void rewardActions(
            Map<Integer, AdminInventoryAction> actions, String crateId, String rewardId, int page) {
        actions.put(37, new ReplaceHeldReward(crateId, rewardId, page));
        actions.put(38, new OpenToolPicker(crateId, Optional.of(rewardId), page, 0));
        actions.put(39, new DuplicateReward(crateId, rewardId, page));
        actions.put(41, new MoveReward(crateId, rewardId, -1, page));
        actions.put(42, new MoveReward(crateId, rewardId, 1, page));
        actions.put(43, new ConfirmDeleteReward(crateId, rewardId, page));
    }

    /**
     * Builds a text prompt bound to crateId and the crate-list page, with no value in the draft's
     * next field.
     */
    private static BeginPrompt prompt(AdminPromptKind kind, String crateId, int page) {
        return new BeginPrompt(new AdminPromptDraft(kind, crateId, null, page));
    }

    /**
     * Item searches put the whole item draft, the search target and the tab into the prompt draft,
     * with the item draft's crate id and return page.
     */
    private static BeginPrompt search(
            AdminItemRewardDraft draft, AdminItemSearchTarget target, AdminItemCategory category) {
        return new BeginPrompt(new AdminPromptDraft(AdminPromptKind.ITEM_SEARCH, draft.crateId(), null,
                draft.returnPage(), Optional.of(new AdminItemSearchDraft(draft, target, category))));
    }

    /** Slot of the index-th cell in the 7-wide grid inside the border. */
    private static int slot(int index) {
        // Row is index / 7 and column is index % 7; each row is 9 slots wide, and the offset 10
        // skips the top border and left column. For example, index 8 gives 10 + 9 + 1 = 20.
        return 10 + index / 7 * 9 + index % 7;
    }
}
