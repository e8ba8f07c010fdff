/*
 * Runs an admin's item-reward draft from begin, through edits, to commit or cancel, keeping no
 * state of its own beyond the injected collaborators. Each token-based call first asks the draft
 * book for the owner's access. A status other than ACTIVE becomes an unavailable result without
 * touching the catalog. Begins and edits take a fresh catalog per call and replay the planner
 * against it. Edits then publish through drafts.update, which yields the replacement token
 * returned in the new state. Commit is handed to the committer, which must share this book and
 * catalog supplier, and every result record's constructor checks which optional fields its status
 * may carry.
 */
package com.quavaren.admin.reward;

import com.quavaren.crates.CrateStateConflictException;
import com.quavaren.rewards.ItemRewardDefinition;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Exact item-reward draft lifecycle without Bukkit or inventory mutation.
 *
 * <p>After the draft book proves a still-live token, a fresh catalog drives a planner replay
 * before any state is returned or a replacement token is published.
 */
public final class AdminItemRewardDraftFlow {
    private final AdminRewardDraftBook drafts;
    /**
     * Read once per operation through freshCatalog, so each validation sees whatever catalog the
     * supplier currently returns.
     */
    private final Supplier<ItemRewardCatalog> catalogs;
    private final AdminRewardDraftCommitter committer;
    /**
     * Passed to admitOrSupersede on every begin; its validity is judged by the draft book, not
     * here.
     */
    private final Duration rewardTtl;

    public AdminItemRewardDraftFlow(
            AdminRewardDraftBook drafts,
            Supplier<ItemRewardCatalog> catalogs,
            AdminRewardDraftCommitter committer,
            Duration rewardTtl
    ) {
        this.drafts = Objects.requireNonNull(drafts, "drafts");
        this.catalogs = Objects.requireNonNull(catalogs, "catalogs");
        this.committer = Objects.requireNonNull(committer, "committer");
        this.rewardTtl = Objects.requireNonNull(rewardTtl, "rewardTtl");
        AdminRewardDraftBook.requireValidTtl(rewardTtl);
        // The flow checks access against this book while commit asks the committer. Requiring the
        // same book and supplier keeps both sides looking at the same drafts and catalog.
        if (!committer.sharesDependencies(drafts, catalogs)) {
            throw new IllegalArgumentException("Flow and committer must share the exact draft book and catalog supplier");
        }
    }

    /** Replays a held import and admits it as a new-reward draft. */
    public BeginResult beginAdd(
            UUID ownerId,
            String crateId,
            int returnPage,
            ItemRewardDefinition candidate
    ) {
        // Checked first because draft building and planner replay run before the book ever sees
        // the owner. AdminRewardDraft.add checks the other arguments: a non-blank crateId,
        // returnPage of at least zero, and a non-null candidate.
        Objects.requireNonNull(ownerId, "ownerId");
        AdminRewardDraft draft = AdminRewardDraft.add(crateId, returnPage, candidate);
        ItemRewardCatalog catalog = freshCatalog();
        // Any planner exception propagates before admission, so a rejected import leaves the book
        // untouched. The same catalog goes to begin, so the returned state carries the catalog it
        // was validated against.
        ItemRewardDefinition validated = new ItemRewardDraftPlanner(catalog)
                .revalidateHeldImport(draft.definition());
        return begin(ownerId, draft.withDefinition(validated), catalog);
    }

    /**
     * Captures the selected reward's current fingerprint, replays a held import and admits it as
     * a replacement draft.
     */
    public BeginResult beginReplacement(
            UUID ownerId,
            String crateId,
            String rewardId,
            Map<String, ?> currentReward,
            int returnPage,
            ItemRewardDefinition candidate
    ) {
        Objects.requireNonNull(ownerId, "ownerId");
        // Throws IllegalArgumentException unless currentReward's "reward-id" equals rewardId, and
        // captures the reward's fingerprint into the draft.
        AdminRewardDraft draft = AdminRewardDraft.replacement(
                crateId,
                rewardId,
                currentReward,
                returnPage,
                candidate
        );
        ItemRewardCatalog catalog = freshCatalog();
        ItemRewardDefinition validated = new ItemRewardDraftPlanner(catalog)
                .revalidateHeldImport(draft.definition());
        return begin(ownerId, draft.withDefinition(validated), catalog);
    }

    /** Revalidates and returns the exact current draft state for a still-active UUID claim. */
    public DraftResult view(UUID ownerId, UUID token) {
        AdminRewardDraftBook.Access initial = drafts.access(ownerId, token);
        // Rejecting inactive tokens here avoids fetching a catalog and replaying the planner for
        // them.
        if (initial.status() != AdminRewardDraftBook.AccessStatus.ACTIVE) {
            return unavailable(initial.status());
        }

        ItemRewardCatalog catalog;
        try {
            catalog = freshCatalog();
            new ItemRewardDraftPlanner(catalog).revalidateHeldImport(initial.draft().orElseThrow().definition());
        } catch (RuntimeException validationFailure) {
            AdminRewardDraftBook.Access failedRecheck = drafts.access(ownerId, token);
            if (failedRecheck.status() != AdminRewardDraftBook.AccessStatus.ACTIVE) {
                return unavailable(failedRecheck.status());
            }
            throw validationFailure;
        }
        // A third read, because the draft may have changed between the first read and validation.
        // The returned state is built from this rechecked draft, not the initial one.
        AdminRewardDraftBook.Access rechecked = drafts.access(ownerId, token);
        if (rechecked.status() != AdminRewardDraftBook.AccessStatus.ACTIVE) {
            return unavailable(rechecked.status());
        }
        return new DraftResult(
                DraftStatus.AUTHENTICATED,
                Optional.of(state(token, rechecked.draft().orElseThrow(), catalog))
        );
    }

    /** Revalidates a later handoff while preserving the draft's current routing context. */
    public DraftResult importDefinition(UUID ownerId, UUID token, ItemRewardDefinition candidate) {
        Objects.requireNonNull(candidate, "candidate");
        // The candidate replaces the whole definition and the current one is ignored. Crate,
        // reward ID, fingerprint and return page survive through current.withDefinition in rotate.
        return edit(ownerId, token, (planner, ignored) -> planner.revalidateHeldImport(candidate));
    }

    /** Replans the material change and rotates the draft token on success. */
    public MaterialResult changeMaterial(UUID ownerId, UUID token, MaterialEdit edit) {
        Objects.requireNonNull(edit, "edit");
        AdminRewardDraftBook.Access access = drafts.access(ownerId, token);
        if (access.status() != AdminRewardDraftBook.AccessStatus.ACTIVE) {
            return unavailableMaterial(access.status());
        }
        ItemRewardCatalog catalog = freshCatalog();
        AdminRewardDraft current = access.draft().orElseThrow();
        // Not routed through edit because the planner's side report, removed enchantment keys and
        // the trim-cleared flag, must reach the caller.
        ItemRewardDraftPlanner.MaterialChange change = new ItemRewardDraftPlanner(catalog)
                .changeMaterial(current.definition(), edit.materialKey());
        DraftResult rotated = rotate(ownerId, token, current, change.definition(), catalog);
        if (rotated.status() != DraftStatus.AUTHENTICATED) {
            // A lost rotation drops the side report, since MaterialResult rejects reported changes
            // on an unavailable status.
            return new MaterialResult(rotated.status(), Optional.empty(), List.of(), false);
        }
        return new MaterialResult(
                DraftStatus.AUTHENTICATED,
                rotated.state(),
                change.removedEnchantmentKeys(),
                change.trimCleared()
        );
    }

    public DraftResult adjustAmount(UUID ownerId, UUID token, AmountEdit edit) {
        Objects.requireNonNull(edit, "edit");
        // The direction is already exactly -1 or +1, enforced by the AmountEdit constructor.
        return edit(ownerId, token, (planner, definition) ->
                planner.adjustAmount(definition, edit.direction()));
    }

    public DraftResult adjustEnchantment(UUID ownerId, UUID token, EnchantmentEdit edit) {
        Objects.requireNonNull(edit, "edit");
        return edit(ownerId, token, (planner, definition) ->
                planner.adjustEnchantment(definition, edit.enchantmentKey(), edit.direction()));
    }

    public DraftResult setTrim(UUID ownerId, UUID token, TrimEdit edit) {
        Objects.requireNonNull(edit, "edit");
        return edit(ownerId, token, (planner, definition) ->
                planner.setTrim(definition, edit.patternKey(), edit.materialKey()));
    }

    public DraftResult clearTrim(UUID ownerId, UUID token) {
        // The method reference fits EditOperation as (planner, definition) ->
        // planner.clearTrim(definition).
        return edit(ownerId, token, ItemRewardDraftPlanner::clearTrim);
    }

    /**
     * Cancels only the exact actor-bound token. Unauthenticated callbacks carry no draft context;
     * cancelled and in-flight results keep the target for the return view.
     */
    public CancelResult cancel(UUID ownerId, UUID token) {
        AdminRewardDraftBook.Cancellation cancellation = drafts.cancelExact(ownerId, token);
        // CANCELLED and IN_FLIGHT both unwrap the draft with orElseThrow, so the book must return
        // one for those statuses. CancelResult rejects either status without a context.
        return switch (cancellation.status()) {
            case CANCELLED -> new CancelResult(
                    CancelStatus.CANCELLED,
                    Optional.of(context(cancellation.draft().orElseThrow()))
            );
            case UNAUTHENTICATED -> new CancelResult(CancelStatus.UNAUTHENTICATED, Optional.empty());
            case IN_FLIGHT -> new CancelResult(
                    CancelStatus.IN_FLIGHT,
                    Optional.of(context(cancellation.draft().orElseThrow()))
            );
        };
    }

    /**
     * Runs one commit attempt for an active draft and maps the committer's outcome onto a
     * commit result.
     */
    public CommitResult commit(UUID ownerId, UUID token) {
        AdminRewardDraftBook.Access access = drafts.access(ownerId, token);
        // Only UNAUTHENTICATED has no draft. For IN_FLIGHT and ACTIVE, the routing context is
        // taken before the attempt, so every later outcome can still route back.
        if (access.status() == AdminRewardDraftBook.AccessStatus.UNAUTHENTICATED) {
            return new CommitResult(
                    CommitStatus.UNAUTHENTICATED,
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty()
            );
        }
        RoutingContext context = context(access.draft().orElseThrow());
        if (access.status() == AdminRewardDraftBook.AccessStatus.IN_FLIGHT) {
            return new CommitResult(CommitStatus.IN_FLIGHT, Optional.of(context), Optional.empty(), Optional.empty());
        }

        AdminRewardDraftCommitter.Attempt attempt;
        try {
            // Only IOException is caught and mapped to RETRYABLE with the exception kept. Runtime
            // exceptions thrown by attempt propagate to the caller.
            attempt = committer.attempt(ownerId, token);
        } catch (IOException retryable) {
            return new CommitResult(
                    CommitStatus.RETRYABLE,
                    Optional.of(context),
                    Optional.empty(),
                    Optional.of(retryable)
            );
        }
        // CommitResult demands that a CONFLICT failure be a CrateStateConflictException and a
        // CROSSED_BARRIER failure a RuntimeException. The committer's failure must match, or the
        // constructor throws.
        return switch (attempt.status()) {
            case WRITER_CONFLICT -> new CommitResult(
                    CommitStatus.CONFLICT,
                    Optional.of(context),
                    Optional.empty(),
                    Optional.of(attempt.failure().orElseThrow())
            );
            case CROSSED_RUNTIME -> new CommitResult(
                    CommitStatus.CROSSED_BARRIER,
                    Optional.of(context),
                    Optional.empty(),
                    Optional.of(attempt.failure().orElseThrow())
            );
            // A NORMAL attempt can still report UNAUTHENTICATED or IN_FLIGHT, as seen by the
            // committer rather than by the earlier access read.
            case NORMAL -> normalCommit(context, attempt.outcome().orElseThrow());
        };
    }

    private BeginResult begin(UUID ownerId, AdminRewardDraft draft, ItemRewardCatalog catalog) {
        // A token is expected only on ADMITTED. BUSY and CAPACITY_EXHAUSTED carry no state,
        // matching the BeginResult invariant.
        AdminRewardDraftBook.Admission admission = drafts.admitOrSupersede(ownerId, draft, rewardTtl);
        return switch (admission.status()) {
            case ADMITTED -> new BeginResult(
                    BeginStatus.ADMITTED,
                    Optional.of(state(admission.token().orElseThrow(), draft, catalog))
            );
            case BUSY -> new BeginResult(BeginStatus.BUSY, Optional.empty());
            case CAPACITY_EXHAUSTED -> new BeginResult(BeginStatus.CAPACITY_EXHAUSTED, Optional.empty());
        };
    }

    private ItemRewardCatalog freshCatalog() {
        // A supplier returning null fails here with a named message rather than later inside the
        // planner.
        return Objects.requireNonNull(catalogs.get(), "catalog supplier returned null");
    }

    /** Shared whole-candidate replanner for every non-material edit and held-token import. */
    private DraftResult edit(UUID ownerId, UUID token, EditOperation operation) {
        AdminRewardDraftBook.Access access = drafts.access(ownerId, token);
        if (access.status() != AdminRewardDraftBook.AccessStatus.ACTIVE) {
            return unavailable(access.status());
        }
        ItemRewardCatalog catalog = freshCatalog();
        AdminRewardDraft current = access.draft().orElseThrow();
        // A null from an operation is rejected so it can never be published to the book as a
        // definition.
        ItemRewardDefinition replacement = Objects.requireNonNull(
                operation.apply(new ItemRewardDraftPlanner(catalog), current.definition()),
                "draft edit returned null"
        );
        return rotate(ownerId, token, current, replacement, catalog);
    }

    /** Collapses an update race into the exact terminal unavailable result instead of a new success. */
    private DraftResult rotate(
            UUID ownerId,
            UUID token,
            AdminRewardDraft current,
            ItemRewardDefinition replacement,
            ItemRewardCatalog catalog
    ) {
        // An empty result means the book refused the update. The status is then read again to
        // choose UNAUTHENTICATED or IN_FLIGHT, and unavailable throws if that read is ACTIVE.
        Optional<UUID> rotated = drafts.update(ownerId, token, replacement);
        if (rotated.isEmpty()) {
            return unavailable(drafts.access(ownerId, token).status());
        }
        // The new state is built locally from current plus the replacement, not re-read from the
        // book, and pairs it with the rotated token.
        return new DraftResult(
                DraftStatus.AUTHENTICATED,
                Optional.of(state(
                        rotated.orElseThrow(),
                        current.withDefinition(replacement),
                        catalog
                ))
        );
    }

    private static DraftResult unavailable(AdminRewardDraftBook.AccessStatus status) {
        return switch (status) {
            case UNAUTHENTICATED -> new DraftResult(DraftStatus.UNAUTHENTICATED, Optional.empty());
            case IN_FLIGHT -> new DraftResult(DraftStatus.IN_FLIGHT, Optional.empty());
            // Callers pass only statuses already found non-active, so ACTIVE here signals a caller
            // bug.
            case ACTIVE -> throw new IllegalArgumentException("Active draft access is not unavailable");
        };
    }

    private static MaterialResult unavailableMaterial(AdminRewardDraftBook.AccessStatus status) {
        // Reuses the DraftResult mapping so material and plain edits report unavailability
        // identically, with no changes listed.
        return new MaterialResult(unavailable(status).status(), Optional.empty(), List.of(), false);
    }

    /**
     * Maps a normal committer outcome; a mismatched status and reward ID fails fast in the
     * result constructor.
     */
    private static CommitResult normalCommit(
            RoutingContext context,
            AdminRewardDraftCommitter.Outcome outcome
    ) {
        return switch (outcome.commitResult()) {
            case UNAUTHENTICATED -> new CommitResult(
                    CommitStatus.UNAUTHENTICATED,
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty()
            );
            case IN_FLIGHT -> new CommitResult(
                    CommitStatus.IN_FLIGHT,
                    Optional.of(context),
                    Optional.empty(),
                    Optional.empty()
            );
            case SUCCESS -> new CommitResult(
                    CommitStatus.SUCCESS,
                    Optional.of(context),
                    outcome.rewardId(),
                    Optional.empty()
            );
        };
    }

    private static void requireDirection(int direction) {
        // For example, AmountEdit(1) and AmountEdit(-1) pass, while AmountEdit(0) or AmountEdit(2)
        // throw.
        if (direction != -1 && direction != 1) {
            throw new IllegalArgumentException("direction must be exactly -1 or +1");
        }
    }

    private static String requireMaterialKey(String key) {
        Objects.requireNonNull(key, "materialKey");
        // The whole key must match. For example, "DIAMOND_SWORD" passes, while "diamond_sword",
        // "1ABC" and "" fail.
        if (!key.matches("[A-Z][A-Z0-9_]*")) {
            throw new IllegalArgumentException("materialKey must be an exact uppercase material key");
        }
        return key;
    }

    private static String requireVanillaKey(String key, String name) {
        Objects.requireNonNull(key, name);
        // For example, "minecraft:sharpness" passes, while "sharpness", "minecraft:Sharpness" and
        // "minecraft:" fail because the path needs one or more lowercase-safe characters.
        if (!key.matches("minecraft:[a-z0-9._/-]+")) {
            throw new IllegalArgumentException(name + " must be a canonical vanilla key");
        }
        return key;
    }

    private static DraftState state(
            UUID token,
            AdminRewardDraft draft,
            ItemRewardCatalog catalog
    ) {
        // Every success state goes through here, pairing the token with the draft's routing
        // context, definition and validating catalog.
        return new DraftState(token, context(draft), draft.definition(), catalog);
    }

    private static RoutingContext context(AdminRewardDraft draft) {
        return new RoutingContext(draft.crateId(), draft.rewardId(), draft.returnPage());
    }

    @FunctionalInterface
    private interface EditOperation {
        /**
         * Takes a fresh planner plus the draft's current definition and returns the whole
         * replacement definition; it must not return null.
         */
        ItemRewardDefinition apply(ItemRewardDraftPlanner planner, ItemRewardDefinition definition);
    }

    public enum BeginStatus {
        ADMITTED,
        BUSY,
        CAPACITY_EXHAUSTED
    }

    public enum DraftStatus {
        AUTHENTICATED,
        UNAUTHENTICATED,
        IN_FLIGHT
    }

    public enum CancelStatus {
        CANCELLED,
        UNAUTHENTICATED,
        IN_FLIGHT
    }

    public enum CommitStatus {
        SUCCESS,
        UNAUTHENTICATED,
        IN_FLIGHT,
        CONFLICT,
        RETRYABLE,
        CROSSED_BARRIER
    }

    public record MaterialEdit(String materialKey) {
        public MaterialEdit {
            // Validation runs in the compact constructor, so no MaterialEdit can exist with a
            // malformed key.
            materialKey = requireMaterialKey(materialKey);
        }
    }

    public record AmountEdit(int direction) {
        public AmountEdit {
            requireDirection(direction);
        }
    }

    public record EnchantmentEdit(String enchantmentKey, int direction) {
        public EnchantmentEdit {
            enchantmentKey = requireVanillaKey(enchantmentKey, "enchantmentKey");
            requireDirection(direction);
        }
    }

    public record TrimEdit(String patternKey, String materialKey) {
        public TrimEdit {
            patternKey = requireVanillaKey(patternKey, "patternKey");
            materialKey = requireVanillaKey(materialKey, "materialKey");
        }
    }

    /**
     * Mirrors the draft's target for routing back to the crate view. An empty rewardId means an
     * add draft, and a present one names the reward being replaced.
     */
    public record RoutingContext(String crateId, Optional<String> rewardId, int returnPage) {
        public RoutingContext {
            Objects.requireNonNull(crateId, "crateId");
            if (crateId.isBlank()) {
                throw new IllegalArgumentException("crateId must not be blank");
            }
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> {
                if (value.isBlank()) {
                    throw new IllegalArgumentException("rewardId must not be blank");
                }
            });
            if (returnPage < 0) {
                throw new IllegalArgumentException("returnPage must not be negative");
            }
        }
    }

    /**
     * Immutable success data for a freshly validated draft, carrying the catalog it was
     * validated against.
     */
    public record DraftState(
            UUID token,
            RoutingContext context,
            ItemRewardDefinition definition,
            ItemRewardCatalog catalog
    ) {
        public DraftState {
            Objects.requireNonNull(token, "token");
            Objects.requireNonNull(context, "context");
            Objects.requireNonNull(definition, "definition");
            Objects.requireNonNull(catalog, "catalog");
        }
    }

    public record BeginResult(BeginStatus status, Optional<DraftState> state) {
        public BeginResult {
            Objects.requireNonNull(status, "status");
            state = Objects.requireNonNull(state, "state");
            // ADMITTED must carry state and BUSY or CAPACITY_EXHAUSTED must not; either mismatch
            // throws.
            if ((status == BeginStatus.ADMITTED) != state.isPresent()) {
                throw new IllegalArgumentException("Only an admitted begin result can carry draft state");
            }
        }
    }

    public record DraftResult(DraftStatus status, Optional<DraftState> state) {
        public DraftResult {
            Objects.requireNonNull(status, "status");
            state = Objects.requireNonNull(state, "state");
            if ((status == DraftStatus.AUTHENTICATED) != state.isPresent()) {
                throw new IllegalArgumentException("Only an authenticated draft result can carry state");
            }
        }
    }

    public record MaterialResult(
            DraftStatus status,
            Optional<DraftState> state,
            List<String> removedEnchantmentKeys,
            boolean trimCleared
    ) {
        public MaterialResult {
            Objects.requireNonNull(status, "status");
            state = Objects.requireNonNull(state, "state");
            // The list is copied immutably, so the caller's list cannot change the result later.
            removedEnchantmentKeys = List.copyOf(
                    Objects.requireNonNull(removedEnchantmentKeys, "removedEnchantmentKeys")
            );
            if ((status == DraftStatus.AUTHENTICATED) != state.isPresent()) {
                throw new IllegalArgumentException("Only an authenticated material result can carry state");
            }
            // Unavailable results may not report side changes. For example, IN_FLIGHT with
            // trimCleared true throws.
            if (status != DraftStatus.AUTHENTICATED
                    && (!removedEnchantmentKeys.isEmpty() || trimCleared)) {
                throw new IllegalArgumentException("Unavailable material results cannot report draft changes");
            }
        }
    }

    public record CancelResult(CancelStatus status, Optional<RoutingContext> context) {
        public CancelResult {
            Objects.requireNonNull(status, "status");
            context = Objects.requireNonNull(context, "context");
            // Both CANCELLED and IN_FLIGHT must carry a context; only UNAUTHENTICATED has none.
            if ((status != CancelStatus.UNAUTHENTICATED) != context.isPresent()) {
                throw new IllegalArgumentException("Only authenticated cancellation can carry routing context");
            }
        }
    }

    public record CommitResult(
            CommitStatus status,
            Optional<RoutingContext> context,
            Optional<String> rewardId,
            Optional<Exception> failure
    ) {
        public CommitResult {
            Objects.requireNonNull(status, "status");
            context = Objects.requireNonNull(context, "context");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            failure = Objects.requireNonNull(failure, "failure");
            rewardId.ifPresent(value -> {
                if (value.isBlank()) {
                    throw new IllegalArgumentException("rewardId must not be blank");
                }
            });
            // Every status except UNAUTHENTICATED carries a context, including the failed
            // statuses, so the caller can route back.
            if ((status != CommitStatus.UNAUTHENTICATED) != context.isPresent()) {
                throw new IllegalArgumentException("Only authenticated commit results can carry routing context");
            }
            if ((status == CommitStatus.SUCCESS) != rewardId.isPresent()) {
                throw new IllegalArgumentException("Only successful commit results can carry a reward ID");
            }
            // Exactly the three failure statuses carry an exception. SUCCESS, UNAUTHENTICATED and
            // IN_FLIGHT must have an empty failure.
            boolean failed = status == CommitStatus.CONFLICT
                    || status == CommitStatus.RETRYABLE
                    || status == CommitStatus.CROSSED_BARRIER;
            if (failed != failure.isPresent()) {
                throw new IllegalArgumentException("Only failed commit results can carry a failure");
            }
            // Each failure status is tied to its exception type. For example, RETRYABLE with a
            // RuntimeException throws, while RETRYABLE with an IOException passes.
            if (status == CommitStatus.CONFLICT
                    && !(failure.orElseThrow() instanceof CrateStateConflictException)) {
                throw new IllegalArgumentException("Conflict results require the exact state conflict");
            }
            if (status == CommitStatus.RETRYABLE
                    && !(failure.orElseThrow() instanceof IOException)) {
                throw new IllegalArgumentException("Retryable results require the exact I/O failure");
            }
            if (status == CommitStatus.CROSSED_BARRIER
                    && !(failure.orElseThrow() instanceof RuntimeException)) {
                throw new IllegalArgumentException("Crossed-barrier results require the exact runtime failure");
            }
        }
    }
}
