/*
 * Defines the admin inventory actions as small immutable records, each naming one step in the
 * admin menus together with the data that step needs: crate, reward, setting or tool ids, page
 * numbers to show or return to, search queries, and drafts carried between the steps of a
 * multi-step edit. Every record except OpenHub validates its components in a compact constructor,
 * so a bad action fails at creation rather than when it is handled. The checks share four private
 * static helpers at the bottom of the interface: requireId, requirePage, requireDirection and
 * requireQuery. NavigatePage wraps another action as its destination, so paging can lead back to
 * any view.
 */
package com.quavaren.admin;

import com.quavaren.admin.config.AdminConfigCategory;
import com.quavaren.admin.item.AdminItemRewardDraft;
import com.quavaren.gui.holder.QuavaRenInventoryAction;
import com.quavaren.libs.common.item.AdminItemCategory;
import com.quavaren.libs.common.tool.CustomToolDraft;
import com.quavaren.libs.common.tool.ToolAbilityId;
import com.quavaren.libs.common.tool.ToolCategory;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Records nested in an interface are implicitly public and static. Each one implements this
 * interface, so any of them can be passed where the QuavaRenInventoryAction supertype is expected,
 * and a handler can tell them apart by record type.
 */
public interface AdminInventoryAction extends QuavaRenInventoryAction {

    /**
     * Carries no components, so every instance is equal to every other under record equality.
     */
    record OpenHub() implements AdminInventoryAction {
    }

    record OpenCrates(boolean archived, int page) implements AdminInventoryAction {
        public OpenCrates {
            // Page numbers may be zero but not negative, and no upper bound is checked here, so a
            // handler must clamp pages that run past the last one.
            requirePage(page);
        }
    }

    record OpenCrate(String crateId, int page) implements AdminInventoryAction {
        public OpenCrate {
            // requireId rejects null, whitespace-only or empty strings and strings over 256
            // characters, and names the component in the exception message.
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record OpenCrateSection(String crateId, AdminCrateSection section, int page) implements AdminInventoryAction {
        public OpenCrateSection {
            requireId(crateId, "crateId");
            // The null check on section has a message, unlike the bare requireNonNull calls in the
            // item-draft records, which throw without one.
            Objects.requireNonNull(section, "section");
            requirePage(page);
        }
    }

    record BeginPrompt(AdminPromptDraft draft) implements AdminInventoryAction {
        public BeginPrompt {
            Objects.requireNonNull(draft, "draft");
        }
    }

    /**
     * returnPage records which page of the previous view to reopen once the toggle is done; it is
     * validated like any other page.
     */
    record ToggleCrateEnabled(String crateId, int returnPage) implements AdminInventoryAction {
        public ToggleCrateEnabled {
            requireId(crateId, "crateId");
            requirePage(returnPage);
        }
    }

    record SetCrateIconFromHand(String crateId, int returnPage) implements AdminInventoryAction {
        public SetCrateIconFromHand {
            requireId(crateId, "crateId");
            requirePage(returnPage);
        }
    }

    record SetCrateIcon(String crateId, String materialKey, int returnPage) implements AdminInventoryAction {
        public SetCrateIcon {
            requireId(crateId, "crateId");
            // Null is tested first so that matches is never called on null. The pattern allows 1
            // to 64 uppercase ASCII letters, digits or underscores, so "STONE_BRICKS" is accepted
            // while "stone" or a 65-character key is rejected.
            if (materialKey == null || !materialKey.matches("[A-Z0-9_]{1,64}")) {
                throw new IllegalArgumentException("Material key must be canonical uppercase text");
            }
            requirePage(returnPage);
        }
    }

    /**
     * returnPage and materialPage are checked separately, so the picker can page through materials
     * without losing the page it returns to.
     */
    record OpenIconPicker(String crateId, int returnPage, int materialPage) implements AdminInventoryAction {
        public OpenIconPicker {
            requireId(crateId, "crateId");
            requirePage(returnPage);
            requirePage(materialPage);
        }
    }

    record ToggleCrateShop(String crateId, int returnPage) implements AdminInventoryAction {
        public ToggleCrateShop {
            requireId(crateId, "crateId");
            requirePage(returnPage);
        }
    }

    record ToggleHourlyDrop(String crateId, int returnPage) implements AdminInventoryAction {
        public ToggleHourlyDrop {
            requireId(crateId, "crateId");
            requirePage(returnPage);
        }
    }

    record AdjustHourlyAmount(String crateId, int returnPage) implements AdminInventoryAction {
        public AdjustHourlyAmount {
            requireId(crateId, "crateId");
            requirePage(returnPage);
        }
    }

    record PreviewCrate(String crateId, int page) implements AdminInventoryAction {
        public PreviewCrate {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record ArchiveCrate(String crateId, int page) implements AdminInventoryAction {
        public ArchiveCrate {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record RestoreCrate(String crateId, int page) implements AdminInventoryAction {
        public RestoreCrate {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    /**
     * Holds the same fields as DeleteCrate; which step runs depends only on the record type the
     * handler receives.
     */
    record RequestDeleteCrate(String crateId, int page) implements AdminInventoryAction {
        public RequestDeleteCrate {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record DeleteCrate(String crateId, int page) implements AdminInventoryAction {
        public DeleteCrate {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record MoveCrate(String crateId, int direction, int page) implements AdminInventoryAction {
        public MoveCrate {
            requireId(crateId, "crateId");
            // Direction is exactly -1 or 1, so a move is always by one step; 0 or 2 throws.
            requireDirection(direction);
            requirePage(page);
        }
    }

    record OpenBindings(String crateId, int page) implements AdminInventoryAction {
        public OpenBindings {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record BeginNpcBinding(String crateId, int page) implements AdminInventoryAction {
        public BeginNpcBinding {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record CancelNpcBinding(String crateId, int page) implements AdminInventoryAction {
        public CancelNpcBinding {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record UnbindNpc(String crateId, String npcId, int page) implements AdminInventoryAction {
        public UnbindNpc {
            requireId(crateId, "crateId");
            // npcId gets the same non-blank, 256-character rule as crate ids and no further format
            // check.
            requireId(npcId, "npcId");
            requirePage(page);
        }
    }

    record OpenRewards(String crateId, int page) implements AdminInventoryAction {
        public OpenRewards {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record OpenAddReward(String crateId, int page) implements AdminInventoryAction {
        public OpenAddReward {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record OpenItemPicker(
            AdminItemRewardDraft draft,
            AdminItemCategory category,
            String query,
            int page
    ) implements AdminInventoryAction {
        public OpenItemPicker {
            // These requireNonNull calls pass no message, so a null draft or category throws a
            // NullPointerException without a component name.
            Objects.requireNonNull(draft);
            Objects.requireNonNull(category);
            // Reassigning a parameter in a compact constructor changes the value stored in the
            // field. requireQuery hands back the same string, so the stored query is exactly what
            // was passed.
            query = requireQuery(query);
            requirePage(page);
        }
    }

    record NavigatePage(
            AdminInventoryAction destination,
            int direction,
            int currentPage,
            int totalPages
    ) implements AdminInventoryAction {
        public NavigatePage {
            Objects.requireNonNull(destination, "destination");
            requireDirection(direction);
            requirePage(currentPage);
            // currentPage must lie in 0 to totalPages - 1 and totalPages must be at least 1. With
            // totalPages 3, currentPage 2 passes and currentPage 3 throws. Direction is not
            // checked against the bounds, so currentPage 0 with direction -1 is still accepted.
            if (totalPages < 1 || currentPage >= totalPages) {
                throw new IllegalArgumentException("Invalid page navigation bounds");
            }
        }
    }

    record SelectItemMaterial(AdminItemRewardDraft draft, String materialKey) implements AdminInventoryAction {
        public SelectItemMaterial {
            Objects.requireNonNull(draft);
            // materialKey gets only the requireId check here, not the uppercase pattern used by
            // SetCrateIcon, so any non-blank key of up to 256 characters is accepted.
            requireId(materialKey, "materialKey");
        }
    }

    record OpenItemEditor(AdminItemRewardDraft draft) implements AdminInventoryAction {
        public OpenItemEditor {
            Objects.requireNonNull(draft);
        }
    }

    record PreviewItemDraft(AdminItemRewardDraft draft) implements AdminInventoryAction {
        public PreviewItemDraft {
            Objects.requireNonNull(draft);
        }
    }

    record AdjustItemAmount(AdminItemRewardDraft draft) implements AdminInventoryAction {
        public AdjustItemAmount {
            Objects.requireNonNull(draft);
        }
    }

    record OpenItemEnchantments(
            AdminItemRewardDraft draft,
            String query,
            int page
    ) implements AdminInventoryAction {
        public OpenItemEnchantments {
            Objects.requireNonNull(draft);
            // Validates the query before the page, so a bad query throws even when the page is
            // also negative.
            query = requireQuery(query);
            requirePage(page);
        }
    }

    record AdjustItemEnchantment(
            AdminItemRewardDraft draft,
            String enchantmentKey,
            int maximumLevel,
            String query,
            int page
    ) implements AdminInventoryAction {
        public AdjustItemEnchantment {
            Objects.requireNonNull(draft);
            requireId(enchantmentKey, "enchantmentKey");
            // Inclusive bounds: 1 and 255 pass, while 0 and 256 throw.
            if (maximumLevel < 1 || maximumLevel > 255) {
                throw new IllegalArgumentException("maximumLevel out of range");
            }
            // The query is re-validated so that an adjust action can reopen the same filtered
            // enchantment list at the same page.
            query = requireQuery(query);
            requirePage(page);
        }
    }

    record OpenTrimPatterns(
            AdminItemRewardDraft draft,
            String query,
            int page
    ) implements AdminInventoryAction {
        public OpenTrimPatterns {
            Objects.requireNonNull(draft);
            query = requireQuery(query);
            requirePage(page);
        }
    }

    record SelectTrimPattern(
            AdminItemRewardDraft draft,
            Optional<String> patternKey
    ) implements AdminInventoryAction {
        public SelectTrimPattern {
            Objects.requireNonNull(draft);
            // The Optional itself must be non-null, but an empty Optional is accepted. A present
            // key is not validated, unlike the present reward ids in the tool records.
            patternKey = Objects.requireNonNull(patternKey);
        }
    }

    record OpenTrimMaterials(
            AdminItemRewardDraft draft,
            int page
    ) implements AdminInventoryAction {
        public OpenTrimMaterials {
            Objects.requireNonNull(draft);
            requirePage(page);
        }
    }

    record SelectTrimMaterial(
            AdminItemRewardDraft draft,
            String materialKey
    ) implements AdminInventoryAction {
        public SelectTrimMaterial {
            Objects.requireNonNull(draft);
            // As in SelectItemMaterial, the material key is held only to the requireId limits.
            requireId(materialKey, "materialKey");
        }
    }

    record SaveItemReward(AdminItemRewardDraft draft) implements AdminInventoryAction {
        public SaveItemReward {
            Objects.requireNonNull(draft);
        }
    }

    record EditReward(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public EditReward {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record AddHeldReward(String crateId, int page) implements AdminInventoryAction {
        public AddHeldReward {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record AddFangBooster(String crateId, int page) implements AdminInventoryAction {
        public AddFangBooster {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    /**
     * Needs both ids because it targets an existing reward, unlike AddHeldReward, which takes only
     * the crate.
     */
    record ReplaceHeldReward(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public ReplaceHeldReward {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record OpenToolPicker(
            String crateId,
            Optional<String> rewardId,
            int returnPage,
            int toolPage
    ) implements AdminInventoryAction {
        public OpenToolPicker {
            requireId(crateId, "crateId");
            // rewardId must be a non-null Optional. When present, its value must pass requireId,
            // so Optional.empty() is accepted and Optional.of(" ") throws.
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> requireId(value, "rewardId"));
            requirePage(returnPage);
            requirePage(toolPage);
        }
    }

    record BeginCustomTool(
            String crateId,
            Optional<String> rewardId,
            int returnPage
    ) implements AdminInventoryAction {
        public BeginCustomTool {
            requireId(crateId, "crateId");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> requireId(value, "rewardId"));
            requirePage(returnPage);
        }
    }

    /**
     * Holds two independent pages: returnPage for going back and materialPage for the material
     * list of the chosen category.
     */
    record SelectCustomToolCategory(
            String crateId,
            Optional<String> rewardId,
            int returnPage,
            ToolCategory category,
            int materialPage
    ) implements AdminInventoryAction {
        public SelectCustomToolCategory {
            requireId(crateId, "crateId");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> requireId(value, "rewardId"));
            requirePage(returnPage);
            Objects.requireNonNull(category, "category");
            requirePage(materialPage);
        }
    }

    record SelectCustomToolMaterial(
            String crateId,
            Optional<String> rewardId,
            int returnPage,
            ToolCategory category,
            String materialKey
    ) implements AdminInventoryAction {
        public SelectCustomToolMaterial {
            requireId(crateId, "crateId");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> requireId(value, "rewardId"));
            requirePage(returnPage);
            Objects.requireNonNull(category, "category");
            // This material key is also held only to the requireId limits, not the uppercase
            // pattern.
            requireId(materialKey, "materialKey");
        }
    }

    record SaveCustomTool(
            String crateId,
            Optional<String> rewardId,
            int returnPage,
            CustomToolDraft draft,
            ToolAbilityId ability
    ) implements AdminInventoryAction {
        public SaveCustomTool {
            requireId(crateId, "crateId");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> requireId(value, "rewardId"));
            requirePage(returnPage);
            Objects.requireNonNull(draft, "draft");
            // The ability has its own component alongside the draft, and both must be non-null
            // before the save action can exist.
            Objects.requireNonNull(ability, "ability");
        }
    }

    /**
     * The component order here puts category before returnPage, the reverse of
     * SelectCustomToolCategory, so positional construction must follow each record's own order.
     */
    record OpenToolCategory(
            String crateId,
            Optional<String> rewardId,
            ToolCategory category,
            int returnPage,
            int toolPage
    ) implements AdminInventoryAction {
        public OpenToolCategory {
            requireId(crateId, "crateId");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> requireId(value, "rewardId"));
            Objects.requireNonNull(category, "category");
            requirePage(returnPage);
            requirePage(toolPage);
        }
    }

    record SelectToolReward(
            String crateId,
            Optional<String> rewardId,
            String toolId,
            int page
    ) implements AdminInventoryAction {
        public SelectToolReward {
            requireId(crateId, "crateId");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> requireId(value, "rewardId"));
            // toolId is required even when rewardId is empty; the Optional only says whether an
            // existing reward is targeted.
            requireId(toolId, "toolId");
            requirePage(page);
        }
    }

    record AdjustRewardDays(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public AdjustRewardDays {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record AdjustFangBoosterMultiplier(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public AdjustFangBoosterMultiplier {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record AdjustFangBoosterDuration(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public AdjustFangBoosterDuration {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record OpenOrePicker(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public OpenOrePicker {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record ToggleRewardOre(String crateId, String rewardId, String oreKey, int page) implements AdminInventoryAction {
        public ToggleRewardOre {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            // Uses the same 1-to-64 uppercase pattern as SetCrateIcon, so "IRON_ORE" passes and
            // "iron_ore" throws.
            if (oreKey == null || !oreKey.matches("[A-Z0-9_]{1,64}")) {
                throw new IllegalArgumentException("Ore key must be canonical uppercase text");
            }
            requirePage(page);
        }
    }

    record DuplicateReward(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public DuplicateReward {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record MoveReward(String crateId, String rewardId, int direction, int page) implements AdminInventoryAction {
        public MoveReward {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            // Moves a reward by one position; the page lets the handler reopen the list where the
            // admin was.
            requireDirection(direction);
            requirePage(page);
        }
    }

    /**
     * Carries the same fields as DeleteReward, and the two are told apart only by type.
     */
    record ConfirmDeleteReward(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public ConfirmDeleteReward {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record DeleteReward(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public DeleteReward {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    record PreviewRewards(String crateId, int page) implements AdminInventoryAction {
        public PreviewRewards {
            requireId(crateId, "crateId");
            requirePage(page);
        }
    }

    record PreviewReward(String crateId, String rewardId, int page) implements AdminInventoryAction {
        public PreviewReward {
            requireId(crateId, "crateId");
            requireId(rewardId, "rewardId");
            requirePage(page);
        }
    }

    /**
     * The config view is selected by a non-null category plus a page, with no id string to
     * validate.
     */
    record OpenConfig(AdminConfigCategory category, int page) implements AdminInventoryAction {
        public OpenConfig {
            Objects.requireNonNull(category, "category");
            requirePage(page);
        }
    }

    record EditConfigSetting(String settingId, int page) implements AdminInventoryAction {
        public EditConfigSetting {
            requireId(settingId, "settingId");
            requirePage(page);
        }
    }

    record ToggleConfigSetting(String settingId, int page) implements AdminInventoryAction {
        public ToggleConfigSetting {
            requireId(settingId, "settingId");
            requirePage(page);
        }
    }

    /**
     * Only the page is carried, so whatever is captured must come from outside the action.
     */
    record CaptureAfkZone(int page) implements AdminInventoryAction {
        public CaptureAfkZone {
            requirePage(page);
        }
    }

    record OpenToolEnchantGroups(int page) implements AdminInventoryAction {
        public OpenToolEnchantGroups {
            requirePage(page);
        }
    }

    record OpenToolEnchants(String toolId, int page) implements AdminInventoryAction {
        public OpenToolEnchants {
            requireId(toolId, "toolId");
            requirePage(page);
        }
    }

    record AdjustToolEnchant(String toolId, String enchantmentKey, int page) implements AdminInventoryAction {
        public AdjustToolEnchant {
            requireId(toolId, "toolId");
            // Only a key of the form "minecraft:" followed by at least one lowercase letter,
            // digit, dot, underscore, slash or hyphen is accepted. "minecraft:efficiency" passes,
            // while "minecraft:" and "Minecraft:efficiency" throw. This is stricter than
            // AdjustItemEnchantment, which uses only requireId.
            if (enchantmentKey == null || !enchantmentKey.matches("minecraft:[a-z0-9._/-]+")) {
                throw new IllegalArgumentException("Enchantment key must be a vanilla namespaced ID");
            }
            requirePage(page);
        }
    }

    record OpenGrantCrates(int page) implements AdminInventoryAction {
        public OpenGrantCrates {
            requirePage(page);
        }
    }

    /**
     * Carries no page, so choosing a crate always leads to a view without a stored list position.
     */
    record ChooseGrantCrate(String crateId) implements AdminInventoryAction {
        public ChooseGrantCrate {
            requireId(crateId, "crateId");
        }
    }

    record OpenGrantPlayers(AdminGrantDraft draft) implements AdminInventoryAction {
        public OpenGrantPlayers {
            Objects.requireNonNull(draft, "draft");
        }
    }

    /**
     * The target is a non-null UUID. Toggling it in or out of the draft is left to the handler, as
     * the draft is only carried here.
     */
    record ToggleGrantTarget(AdminGrantDraft draft, UUID targetId) implements AdminInventoryAction {
        public ToggleGrantTarget {
            Objects.requireNonNull(draft, "draft");
            Objects.requireNonNull(targetId, "targetId");
        }
    }

    record AdjustGrantAmount(AdminGrantDraft draft) implements AdminInventoryAction {
        public AdjustGrantAmount {
            Objects.requireNonNull(draft, "draft");
        }
    }

    record RequestGrantConfirmation(AdminGrantDraft draft) implements AdminInventoryAction {
        public RequestGrantConfirmation {
            Objects.requireNonNull(draft, "draft");
        }
    }

    /**
     * ExecuteGrant and RequestGrantConfirmation carry the same draft; only the record type
     * separates them.
     */
    record ExecuteGrant(AdminGrantDraft draft) implements AdminInventoryAction {
        public ExecuteGrant {
            Objects.requireNonNull(draft, "draft");
        }
    }

    /**
     * String.isBlank counts an empty string or whitespace as blank, and length counts UTF-16
     * units. A 256-unit id passes and a 257-unit id throws.
     */
    private static void requireId(String value, String name) {
        if (value == null || value.isBlank() || value.length() > 256) {
            throw new IllegalArgumentException(name + " cannot be blank or oversized");
        }
    }

    /**
     * Only negative pages are rejected; whether a page exists depends on the view that renders it.
     */
    private static void requirePage(int page) {
        if (page < 0) {
            throw new IllegalArgumentException("Page cannot be negative");
        }
    }

    /**
     * Shared by MoveCrate, MoveReward and NavigatePage so that every directional action uses the
     * same -1 or 1 rule.
     */
    private static void requireDirection(int direction) {
        if (direction != -1 && direction != 1) {
            throw new IllegalArgumentException("Direction must be -1 or 1");
        }
    }

    /**
     * Rejects null, strings over 128 UTF-16 units and any ISO control code point (U+0000 to U+001F
     * and U+007F to U+009F), so a query containing a tab or newline throws. It returns its
     * argument so compact constructors can assign the result in one step.
     */
    private static String requireQuery(String query) {
        if (query == null
                || query.length() > 128
                || query.codePoints().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Search query is invalid");
        }
        return query;
    }
}
