/*
 * Immutable context for a pending admin chat prompt, validated so each kind carries exactly the
 * fields it needs.
 */
package com.quavaren.admin;

import com.quavaren.admin.item.AdminItemSearchDraft;

import java.util.Objects;
import java.util.Optional;

/** Context carried across an admin chat prompt. */
public record AdminPromptDraft(
        AdminPromptKind kind,
        String crateId,
        String targetId,
        int returnPage,
        Optional<AdminItemSearchDraft> itemSearch) {
    public AdminPromptDraft(AdminPromptKind kind, String crateId, String targetId, int returnPage) {
        // This constructor leaves item search empty, so it throws for ITEM_SEARCH, which must use
        // the canonical constructor.
        this(kind, crateId, targetId, returnPage, Optional.empty());
    }

    public AdminPromptDraft {
        Objects.requireNonNull(kind, "kind");
        if (returnPage < 0) throw new IllegalArgumentException("Return page cannot be negative");
        // Every kind except CREATE_CRATE and CONFIG_VALUE must name a non-blank crate ID, and
        // CONFIG_VALUE instead needs a non-blank targetId.
        boolean crateRequired = kind != AdminPromptKind.CREATE_CRATE
                && kind != AdminPromptKind.CONFIG_VALUE;
        if (crateRequired && (crateId == null || crateId.isBlank())) {
            throw new IllegalArgumentException("This prompt requires an exact crate ID");
        }
        if (kind == AdminPromptKind.CONFIG_VALUE && (targetId == null || targetId.isBlank())) {
            throw new IllegalArgumentException("A config prompt requires an allowlisted setting ID");
        }
        itemSearch = Objects.requireNonNull(itemSearch, "itemSearch");
        // The item search context and the ITEM_SEARCH kind must coincide: both present or both
        // absent.
        if ((kind == AdminPromptKind.ITEM_SEARCH) != itemSearch.isPresent()) {
            throw new IllegalArgumentException("Item search context must be present only for item searches");
        }
    }
}
