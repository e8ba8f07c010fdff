/*
 * Chooses the surface to reopen when a prompt ends. Crate creation goes to the non-archived crate
 * list, and config prompts go to their setting. Every other kind goes to the crate's detail page
 * if the crate still exists, and otherwise to the first non-archived list page.
 */
package com.quavaren.admin;

import java.util.Objects;

final class AdminPromptContextPlanner {
    sealed interface Target
        permits CrateList, CrateDetail, Config {
    }

    /**
     * archived selects the list variant, and page must not be negative.
     */
    record CrateList(boolean archived, int page) implements Target {
        CrateList {
            requirePage(page);
        }
    }

    record CrateDetail(String internalId, int page) implements Target {
        CrateDetail {
            requireText(internalId, "internalId");
            requirePage(page);
        }
    }

    record Config(String settingId, int page) implements Target {
        Config {
            requireText(settingId, "settingId");
            requirePage(page);
        }
    }

    private AdminPromptContextPlanner() {
    }

    static Target plan(
        AdminPromptDraft draft,
        boolean internalCrateExists
    ) {
        Objects.requireNonNull(draft, "draft");
        return switch (draft.kind()) {
            case CREATE_CRATE ->
                new CrateList(false, draft.returnPage());
            // A config draft needs a non-blank targetId, or the Config constructor throws.
            case CONFIG_VALUE ->
                new Config(draft.targetId(), draft.returnPage());
            // For example, a rename draft whose crate no longer exists, with return page 3, lands
            // on non-archived list page 0, not page 3.
            default -> internalCrateExists
                ? new CrateDetail(draft.crateId(), draft.returnPage())
                : new CrateList(false, 0);
        };
    }

    private static void requireText(String value, String name) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(name + " cannot be blank");
        }
    }

    private static void requirePage(int page) {
        if (page < 0) {
            throw new IllegalArgumentException("page cannot be negative");
        }
    }
}
