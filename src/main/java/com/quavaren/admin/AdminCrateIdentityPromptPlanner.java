/*
 * Maps a prompt draft plus the text just entered into either the next prompt draft or a mutation
 * record, without touching storage. Create and duplicate take two steps: the first input goes into
 * a new public-ID draft, and the second pairs the input as public ID with that draft's pending
 * display name. Rename and public-ID edits finish in one step. Each mutation validates its own
 * fields in its compact constructor, so an incomplete draft surfaces as an
 * IllegalArgumentException during planning.
 */
package com.quavaren.admin;

import java.util.Objects;

/**
 * Turns an already accepted identity prompt into the exact next identity-flow
 * prompt or mutation. It does not talk to the repository; a mutation plan is
 * only built once every required field exists.
 */
final class AdminCrateIdentityPromptPlanner {
    sealed interface Plan permits NextPrompt, Mutation {
    }

    sealed interface Mutation extends Plan
        permits Create, Duplicate, RenameDisplayName, ChangePublicId {
    }

    record NextPrompt(AdminPromptDraft draft) implements Plan {
        NextPrompt {
            Objects.requireNonNull(draft, "draft");
        }
    }

    /**
     * Carries returnPage alongside the storage fields, and it must be zero or more.
     */
    record Create(String publicId, String displayName, int returnPage)
        implements Mutation {
        Create {
            requireText(publicId, "publicId");
            requireText(displayName, "displayName");
            requirePage(returnPage);
        }
    }

    record Duplicate(
        String sourceInternalId,
        String publicId,
        String displayName,
        int returnPage
    ) implements Mutation {
        Duplicate {
            requireText(sourceInternalId, "sourceInternalId");
            requireText(publicId, "publicId");
            requireText(displayName, "displayName");
            requirePage(returnPage);
        }
    }

    record RenameDisplayName(String internalId, String displayName, int returnPage)
        implements Mutation {
        RenameDisplayName {
            requireText(internalId, "internalId");
            requireText(displayName, "displayName");
            requirePage(returnPage);
        }
    }

    /**
     * expectedPublicId comes from the draft, while newPublicId is the admin's input.
     */
    record ChangePublicId(
        String internalId,
        String expectedPublicId,
        String newPublicId,
        int returnPage
    ) implements Mutation {
        ChangePublicId {
            requireText(internalId, "internalId");
            requireText(expectedPublicId, "expectedPublicId");
            requireText(newPublicId, "newPublicId");
            requirePage(returnPage);
        }
    }

    private AdminCrateIdentityPromptPlanner() {
    }

    static Plan plan(AdminPromptDraft draft, String input) {
        Objects.requireNonNull(draft, "draft");
        // Blank input is rejected for every kind, before the switch is reached.
        requireInput(input);
        return switch (draft.kind()) {
            // For example, a CREATE_CRATE draft with return page 2 and input "Gold Crate" passes
            // both values to AdminPromptDraft.createPublicId and yields no mutation yet.
            case CREATE_CRATE -> new NextPrompt(AdminPromptDraft.createPublicId(
                input,
                draft.returnPage()
            ));
            case CREATE_CRATE_PUBLIC_ID -> new Create(
                input,
                draft.pendingDisplayName(),
                draft.returnPage()
            );
            case RENAME_CRATE -> new RenameDisplayName(
                draft.crateId(),
                input,
                draft.returnPage()
            );
            case EDIT_CRATE_PUBLIC_ID -> new ChangePublicId(
                draft.crateId(),
                draft.expectedPublicId(),
                input,
                draft.returnPage()
            );
            case DUPLICATE_CRATE -> new NextPrompt(AdminPromptDraft.duplicatePublicId(
                draft.crateId(),
                input,
                draft.returnPage()
            ));
            // The source crate ID is the draft's crateId, which the public-ID draft received from
            // the previous DUPLICATE_CRATE step.
            case DUPLICATE_CRATE_PUBLIC_ID -> new Duplicate(
                draft.crateId(),
                input,
                draft.pendingDisplayName(),
                draft.returnPage()
            );
            // Other kinds throw; the coordinator screens kinds with supports before calling here.
            default -> throw new IllegalArgumentException(
                "Prompt kind does not edit crate identity: " + draft.kind()
            );
        };
    }

    private static void requireInput(String input) {
        requireText(input, "input");
    }

    /**
     * Null values and whitespace-only values both count as blank.
     */
    private static void requireText(String value, String name) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(name + " cannot be blank");
        }
    }

    /**
     * Page zero is allowed, and only negative pages fail.
     */
    private static void requirePage(int page) {
        if (page < 0) {
            throw new IllegalArgumentException("returnPage cannot be negative");
        }
    }
}
