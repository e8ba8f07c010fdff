/*
 * Commits an owner's held reward draft through the draft book. Inside the book's persistence
 * callback it checks the definition again against a freshly supplied catalog, turns it into a
 * read-only deep copy of reward fields, runs the live-item verifier, then has the writer either
 * add a new reward or replace the targeted one only if it is unchanged. The writer's returned map
 * must carry a non-blank reward-id that matches any replacement target. Only a conflict thrown by
 * the writer itself, or a bad receipt after a completed write, becomes an Attempt result; other
 * failures escape the book, which puts the draft back.
 */
package com.quavaren.admin.reward;

import com.quavaren.crates.CrateRewardFingerprint;
import com.quavaren.crates.CrateStateConflictException;
import com.quavaren.rewards.ItemRewardCodec;
import com.quavaren.rewards.ItemRewardDefinition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

public final class AdminRewardDraftCommitter {
    private final AdminRewardDraftBook drafts;
    /**
     * Called on every commit, so validation uses whatever catalog is current at write time.
     */
    private final Supplier<ItemRewardCatalog> catalogs;
    private final LiveItemVerifier verifier;
    private final RewardWriter writer;

    public AdminRewardDraftCommitter(
            AdminRewardDraftBook drafts,
            Supplier<ItemRewardCatalog> catalogs,
            LiveItemVerifier verifier,
            RewardWriter writer
    ) {
        this.drafts = Objects.requireNonNull(drafts, "drafts");
        this.catalogs = Objects.requireNonNull(catalogs, "catalogs");
        this.verifier = Objects.requireNonNull(verifier, "verifier");
        this.writer = Objects.requireNonNull(writer, "writer");
    }

    /**
     * Compares by identity, not equals.
     */
    boolean sharesDependencies(
            AdminRewardDraftBook expectedDrafts,
            Supplier<ItemRewardCatalog> expectedCatalogs
    ) {
        return drafts == expectedDrafts && catalogs == expectedCatalogs;
    }

    /**
     * Rejects by throwing; anything it throws leaves the callback before any write, so the book
     * puts the draft back.
     */
    @FunctionalInterface
    public interface LiveItemVerifier {
        void verify(Map<String, ?> fields);
    }

    public interface RewardWriter {
        Map<String, Object> addRewardAndSave(
                String crateId,
                Map<String, ?> fields
        ) throws IOException;

        /**
         * A CrateStateConflictException from this call is reported as a writer conflict rather
         * than escaping as a plain failure.
         */
        Map<String, Object> replaceRewardIfUnchangedAndSave(
                String crateId,
                String exactRewardId,
                CrateRewardFingerprint exactFingerprint,
                Map<String, ?> fields
        ) throws IOException;
    }

    /**
     * A reward ID is present, and non-blank, exactly when the book reported SUCCESS.
     */
    public record Outcome(AdminRewardDraftBook.CommitResult commitResult, Optional<String> rewardId) {
        public Outcome {
            Objects.requireNonNull(commitResult, "commitResult");
            rewardId = Objects.requireNonNull(rewardId, "rewardId");
            rewardId.ifPresent(value -> {
                if (value.isBlank()) {
                    throw new IllegalArgumentException("rewardId must not be blank");
                }
            });
            if ((commitResult == AdminRewardDraftBook.CommitResult.SUCCESS) != rewardId.isPresent()) {
                throw new IllegalArgumentException(
                        "Only a successful draft commit can return a reward ID");
            }
        }
    }

    /**
     * For the two failure statuses this rethrows the captured exception; with CROSSED_RUNTIME the
     * reward has already been written and the draft removed.
     */
    public Outcome commit(UUID ownerId, UUID token) throws IOException {
        Attempt attempt = attempt(ownerId, token);
        return switch (attempt.status()) {
            case NORMAL -> attempt.outcome().orElseThrow();
            case WRITER_CONFLICT, CROSSED_RUNTIME ->
                    throw attempt.failure().orElseThrow();
        };
    }

    Attempt attempt(UUID ownerId, UUID token) throws IOException {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(token, "token");
        // Single-element arrays let the lambda record results, since captured locals must be
        // effectively final.
        String[] persistedRewardId = new String[1];
        CrateStateConflictException[] exactWriterConflict = new CrateStateConflictException[1];
        RuntimeException[] crossedRuntime = new RuntimeException[1];
        Error[] crossedError = new Error[1];
        AdminRewardDraftBook.CommitResult result;
        try {
            // The whole callback runs while the book holds its lock and marks the draft
            // COMMITTING.
            result = drafts.commit(ownerId, token, draft -> {
                ItemRewardCatalog freshCatalog = Objects.requireNonNull(
                        catalogs.get(), "catalog supplier returned null");
                // A new planner is built for each commit so the check uses the catalog just
                // fetched.
                ItemRewardDefinition validated = new ItemRewardDraftPlanner(freshCatalog)
                        .revalidateHeldImport(draft.definition());
                // The verifier and the writer receive the same read-only copy, so the verifier
                // cannot add, remove or replace entries in what gets written.
                Map<String, Object> fields = immutableFields(
                        ItemRewardCodec.toRewardFields(validated));
                verifier.verify(fields);
                Map<String, Object> persisted;
                // An empty rewardId means a new reward; otherwise the draft targets an existing
                // one.
                if (draft.rewardId().isEmpty()) {
                    try {
                        persisted = writer.addRewardAndSave(draft.crateId(), fields);
                    } catch (CrateStateConflictException conflict) {
                        // The exact instance is kept so that, after the book rethrows it, it can
                        // be told apart from a same-typed conflict raised anywhere else.
                        exactWriterConflict[0] = conflict;
                        throw conflict;
                    }
                } else {
                    String exactRewardId = draft.rewardId().orElseThrow();
                    // A replacement without its captured fingerprint fails before any write, and
                    // the book puts the draft back.
                    CrateRewardFingerprint exactFingerprint = draft.targetFingerprint()
                            .orElseThrow(() -> new IllegalStateException(
                                    "Replacement draft is missing its captured fingerprint"));
                    try {
                        persisted = writer.replaceRewardIfUnchangedAndSave(
                                draft.crateId(),
                                exactRewardId,
                                exactFingerprint,
                                fields);
                    } catch (CrateStateConflictException conflict) {
                        exactWriterConflict[0] = conflict;
                        throw conflict;
                    }
                }
                // The write has completed by this point, so receipt errors are stored instead of
                // thrown; the callback then returns normally and the book removes the draft rather
                // than putting back one whose reward is already saved.
                try {
                    persistedRewardId[0] = validatePersistedRewardId(
                            persisted, draft.rewardId());
                } catch (RuntimeException malformedReceipt) {
                    crossedRuntime[0] = malformedReceipt;
                } catch (Error malformedReceipt) {
                    crossedError[0] = malformedReceipt;
                }
            });
        } catch (CrateStateConflictException conflict) {
            // Identity comparison, so only the instance recorded above counts.
            if (conflict == exactWriterConflict[0]) {
                // Only a conflict raised by the writer itself is reported as an attempt.
                return new Attempt(
                        AttemptStatus.WRITER_CONFLICT,
                        Optional.empty(),
                        Optional.of(conflict));
            }
            throw conflict;
        }
        // Errors are rethrown here rather than wrapped, since Attempt carries only
        // RuntimeException.
        if (crossedError[0] != null) {
            throw crossedError[0];
        }
        if (crossedRuntime[0] != null) {
            return new Attempt(AttemptStatus.CROSSED_RUNTIME, Optional.empty(),
                    Optional.of(crossedRuntime[0]));
        }
        // For UNAUTHENTICATED or IN_FLIGHT the callback never ran, so the stored ID is still null
        // and the Outcome gets the empty ID its check requires.
        return new Attempt(AttemptStatus.NORMAL,
                Optional.of(new Outcome(result, Optional.ofNullable(persistedRewardId[0]))),
                Optional.empty());
    }

    /**
     * Example: replacing reward r7 with a returned reward-id of r8 throws, while an add accepts
     * any non-blank returned ID.
     */
    private static String validatePersistedRewardId(
            Map<String, Object> persisted,
            Optional<String> replacementTarget
    ) {
        if (persisted == null) {
            throw new IllegalStateException("Reward writer returned no persisted reward");
        }
        Object rawRewardId = persisted.get("reward-id");
        if (!(rawRewardId instanceof String rewardId) || rewardId.isBlank()) {
            throw new IllegalStateException(
                    "Reward writer did not return an exact non-blank reward-id");
        }
        if (replacementTarget.isPresent()
                && !replacementTarget.orElseThrow().equals(rewardId)) {
            throw new IllegalStateException(
                    "Conditional reward replacement returned a different reward-id");
        }
        return rewardId;
    }

    enum AttemptStatus {
        NORMAL,
        WRITER_CONFLICT,
        CROSSED_RUNTIME
    }

    /**
     * An outcome is present only for NORMAL, a failure only otherwise, and WRITER_CONFLICT must
     * carry a CrateStateConflictException.
     */
    record Attempt(
            AttemptStatus status,
            Optional<Outcome> outcome,
            Optional<RuntimeException> failure
    ) {
        Attempt {
            Objects.requireNonNull(status, "status");
            outcome = Objects.requireNonNull(outcome, "outcome");
            failure = Objects.requireNonNull(failure, "failure");
            if ((status == AttemptStatus.NORMAL) != outcome.isPresent()) {
                throw new IllegalArgumentException(
                        "Only a normal commit attempt can carry an outcome");
            }
            if ((status != AttemptStatus.NORMAL) != failure.isPresent()) {
                throw new IllegalArgumentException(
                        "Only a failed commit attempt can carry a failure");
            }
            if (status == AttemptStatus.WRITER_CONFLICT
                    && !(failure.orElseThrow() instanceof CrateStateConflictException)) {
                throw new IllegalArgumentException(
                        "Writer conflict attempts require the exact state conflict");
            }
        }
    }

    /**
     * The LinkedHashMap keeps the codec's field order; a null key throws.
     */
    private static Map<String, Object> immutableFields(Map<String, Object> source) {
        LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : Objects.requireNonNull(
                source, "reward fields").entrySet()) {
            copy.put(Objects.requireNonNull(entry.getKey(), "reward field key"),
                    immutableValue(entry.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Copies recursively: a list [1, {"a": true}] becomes a read-only list holding a read-only
     * map. Nested maps need String keys, and leaves may only be null, String, Number or Boolean;
     * anything else throws before the write, so the draft is put back.
     */
    private static Object immutableValue(Object value) {
        if (value instanceof Map<?, ?> map) {
            LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!(entry.getKey() instanceof String key)) {
                    throw new IllegalStateException("Reward field map contains a non-text key");
                }
                copy.put(key, immutableValue(entry.getValue()));
            }
            return Collections.unmodifiableMap(copy);
        }
        if (value instanceof List<?> list) {
            ArrayList<Object> copy = new ArrayList<>(list.size());
            for (Object element : list) {
                copy.add(immutableValue(element));
            }
            return Collections.unmodifiableList(copy);
        }
        if (value != null
                && !(value instanceof String)
                && !(value instanceof Number)
                && !(value instanceof Boolean)) {
            throw new IllegalStateException(
                    "Reward codec produced an unsupported field value: " + value.getClass().getName());
        }
        return value;
    }
}
