/*
 * Runs one accepted crate-identity input through the planner and, when the plan is a mutation,
 * through the committer. A plan asking for another prompt becomes Advance with the next draft. A
 * committed mutation becomes Saved with the returned crate and the mutation. A write that throws
 * becomes Failed with the submitted draft and a kind from AdminPromptFailurePolicy. The committer
 * is the only state and is fixed at construction.
 */
package com.quavaren.admin;

import com.quavaren.crates.CrateDefinition;

import java.io.IOException;
import java.util.Objects;

/**
 * Connects accepted crate-identity prompt input to the planner and the
 * committer. This owns orchestration only.
 */
final class AdminCrateIdentityPromptCoordinator {
    sealed interface Outcome permits Advance, Saved, Failed {
    }

    record Advance(AdminPromptDraft draft) implements Outcome {
        Advance {
            Objects.requireNonNull(draft, "draft");
        }
    }

    record Saved(
        CrateDefinition crate,
        AdminCrateIdentityPromptPlanner.Mutation mutation
    ) implements Outcome {
        Saved {
            Objects.requireNonNull(crate, "crate");
            Objects.requireNonNull(mutation, "mutation");
        }
    }

    record Failed(
        AdminPromptDraft draft,
        AdminPromptFailureKind kind,
        Throwable failure
    ) implements Outcome {
        Failed {
            Objects.requireNonNull(draft, "draft");
            Objects.requireNonNull(kind, "kind");
            Objects.requireNonNull(failure, "failure");
        }
    }

    private final AdminCrateIdentityPromptCommitter committer;

    AdminCrateIdentityPromptCoordinator(
        AdminCrateIdentityPromptCommitter committer
    ) {
        this.committer = Objects.requireNonNull(committer, "committer");
    }

    /**
     * Lists the six prompt kinds the planner handles; apply rejects any other kind before
     * planning.
     */
    static boolean supports(AdminPromptKind kind) {
        Objects.requireNonNull(kind, "kind");
        return switch (kind) {
            case CREATE_CRATE,
                CREATE_CRATE_PUBLIC_ID,
                RENAME_CRATE,
                EDIT_CRATE_PUBLIC_ID,
                DUPLICATE_CRATE,
                DUPLICATE_CRATE_PUBLIC_ID -> true;
            default -> false;
        };
    }

    Outcome apply(AdminPromptDraft draft, String input) {
        Objects.requireNonNull(draft, "draft");
        if (!supports(draft.kind())) {
            throw new IllegalArgumentException(
                "Prompt kind is not a crate identity workflow: " + draft.kind()
            );
        }
        // Planner exceptions, such as blank input or a missing draft field, are outside the try
        // and reach the caller uncaught.
        final var plan = AdminCrateIdentityPromptPlanner.plan(draft, input);
        if (plan instanceof AdminCrateIdentityPromptPlanner.NextPrompt next) {
            return new Advance(next.draft());
        }
        // Plan permits only NextPrompt and Mutation, so after the check above this cast cannot
        // fail.
        final var mutation =
            (AdminCrateIdentityPromptPlanner.Mutation) plan;
        // Only the commit is guarded: IOException, runtime exceptions and linkage errors become
        // Failed, while other Errors propagate.
        try {
            return new Saved(committer.commit(mutation), mutation);
        } catch (IOException | RuntimeException | LinkageError failure) {
            // Failed keeps the draft that was submitted, not a next-step draft.
            return new Failed(
                draft,
                AdminPromptFailurePolicy.classify(failure),
                failure
            );
        }
    }
}
