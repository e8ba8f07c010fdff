/*
 * Holds the held item while an admin picks a category, then turns it into a custom tool. Each step
 * returns a new draft, and build works only after withCategory has supplied a category.
 */
package com.quavaren.libs.common.tool;

import com.quavaren.rewards.ItemRewardDefinition;

import java.util.Objects;
import java.util.Optional;

/** The admin menu's custom tool while its category and ability are picked. */
public record CustomToolDraft(ItemRewardDefinition item, Optional<ToolCategory> category) {

    public CustomToolDraft {
        Objects.requireNonNull(item, "item");
        // The Optional itself must be non-null. An empty Optional means no category has been
        // chosen yet.
        category = Objects.requireNonNull(category, "category");
    }

    public static CustomToolDraft fromHeldItem(ItemRewardDefinition item) {
        return new CustomToolDraft(item, Optional.empty());
    }

    public CustomToolDraft withCategory(ToolCategory category) {
        return new CustomToolDraft(item, Optional.of(category));
    }

    /** A level-one custom tool described by its ability. */
    public ToolDefinition build(String id, String displayName, ToolAbilityId ability) {
        ToolCategory chosen = category.orElseThrow(() -> new IllegalStateException("Choose a category first"));
        // The description is the ability's catalog description behind the &7 code that ColorUtil
        // translates. The ability level is fixed at 1.
        return ToolDefinition.custom(id, displayName, "&7" + ToolAbilityCatalog.definition(ability).description(),
                chosen, ability, 1, item);
    }
}
