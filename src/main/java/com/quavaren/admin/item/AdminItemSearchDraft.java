/*
 * Pairs an item draft with the draft field a search will fill and the category to browse; all
 * three must be non-null.
 */
package com.quavaren.admin.item;

import com.quavaren.libs.common.item.AdminItemCategory;

import java.util.Objects;

public record AdminItemSearchDraft(
        AdminItemRewardDraft item,
        AdminItemSearchTarget target,
        AdminItemCategory category) {
    public AdminItemSearchDraft {
        Objects.requireNonNull(item);
        Objects.requireNonNull(target);
        Objects.requireNonNull(category);
    }
}
