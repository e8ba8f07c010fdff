/*
 * Keeps an in-memory registry of crate definitions as one snapshot reference and changes it only
 * by swapping in a whole replacement snapshot. Each edit is built by a private mutation method
 * that reads a source snapshot and returns a Mutation, which pairs the candidate snapshot with the
 * value handed back to the caller. The package-private plain variants publish the candidate to
 * memory only. The AndSave variants go through transact or commit, which write the candidate to
 * the store first and replace memory only if that write returns normally. Every non-private method
 * is synchronized on the registry, so reading the source, saving and swapping happen under one
 * lock, and reload is split into prepare and publish steps joined by an identity check on the
 * snapshot they started from.
 */
package com.quavaren.crates;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class CrateRegistry {
    /**
     * Persistence back end: load feeds prepareReload, and save receives each committed candidate
     * before it becomes live.
     */
    private final CrateConfigStore store;
    /**
     * Supplies candidate crate and reward IDs, which nextUniqueCrateId and nextUniqueRewardId
     * validate and retry against the IDs already in use.
     */
    private final IdSource ids;
    /**
     * The live state. It holds the empty snapshot until a reload publishes a loaded one, and it is
     * reassigned only by publish, commit and publishReload, all reached from synchronized methods.
     */
    private CrateRegistrySnapshot snapshot = CrateRegistrySnapshot.empty();

    /**
     * Uses IdSource.random() as the generator; the two-argument constructor accepts any other
     * IdSource.
     */
    public CrateRegistry(CrateConfigStore store) { this(store, IdSource.random()); }

    public CrateRegistry(CrateConfigStore store, IdSource ids) {
        this.store = Objects.requireNonNull(store, "store");
        this.ids = Objects.requireNonNull(ids, "ids");
    }

    /** Forces a reload from the store, replacing memory only after the candidate has been loaded. */
    public synchronized void reload() throws IOException {
        // If store.load throws, publishReload is never reached and memory is unchanged. Both calls
        // re-enter this method's lock, so no other thread can swap the snapshot between them, and
        // the identity check in publishReload passes on this path.
        publishReload(prepareReload());
    }

    /** Loads replacement state without publishing it. */
    synchronized PreparedReload prepareReload() throws IOException {
        // A null from the store becomes a NullPointerException here, so a null snapshot can never
        // be published by reload.
        CrateRegistrySnapshot candidate = Objects.requireNonNull(store.load(), "store returned null snapshot");
        // Records the snapshot that was live at load time, so a separate publishReload call can
        // detect any publish that happened in between.
        return new PreparedReload(snapshot, candidate);
    }

    /** Publishes a previously prepared reload only if the live source matches exactly. */
    synchronized void publishReload(PreparedReload prepared) {
        Objects.requireNonNull(prepared, "prepared");
        // Compares by reference, not equals: any publish or commit in between replaces the
        // reference, even one with equal content, and makes this candidate stale. Example:
        // prepareReload captures S, createAndSave then installs S2, and publishReload sees S2 != S
        // and throws, keeping S2 live.
        if (snapshot != prepared.source())
            throw new IllegalStateException("The live crate registry changed after reload candidate preparation");
        snapshot = prepared.candidate();
    }

    /**
     * Pairs the snapshot that was live at load time with the loaded replacement; the compact
     * constructor rejects null for either.
     */
    record PreparedReload(CrateRegistrySnapshot source, CrateRegistrySnapshot candidate) {
        PreparedReload {
            Objects.requireNonNull(source, "source");
            Objects.requireNonNull(candidate, "candidate");
        }
    }

    /** Builds an isolated candidate from the immutable snapshot observed at this same lock acquisition. */
    @FunctionalInterface
    private interface SnapshotMutation<T> {
        /**
         * Implementations must derive everything from the given source and not from the field,
         * because transact passes the snapshot that is live under the lock it already holds.
         */
        Mutation<T> apply(CrateRegistrySnapshot source);
    }

    /** Persists current memory. Save methods always flush their candidate immediately before publishing it. */
    synchronized void save() throws IOException { store.save(snapshot); }

    /**
     * Returns the live reference itself. Edits install new snapshots and never reassign into this
     * one, so a caller must call again to see later changes.
     */
    public synchronized CrateRegistrySnapshot snapshot() { return snapshot; }

    /**
     * This and the lookups below delegate to whichever snapshot is live when the lock is taken.
     */
    public synchronized List<CrateDefinition> crates() { return snapshot.crates(); }

    public synchronized Optional<CrateDefinition> findById(String crateId) { return snapshot.find(crateId); }

    public synchronized CrateDefinition require(String crateId) { return snapshot.require(crateId); }

    public synchronized Optional<CrateDefinition> findByNpcId(String npcId) { return snapshot.findByNpcId(npcId); }

    /** Creates an enabled, empty crate with shop and hourly drops disabled and returns the stored definition. */
    synchronized CrateDefinition create(String displayName, String icon) {
        // Memory-only: the new crate is visible at once but is persisted only by save or by a
        // later AndSave call that writes the whole snapshot.
        return publish(createMutation(snapshot, displayName, icon));
    }

    public synchronized CrateDefinition createAndSave(String displayName, String icon) throws IOException {
        // The lambda receives the snapshot live under the lock; if store.save throws, the
        // generated crate and its ID are dropped with the candidate.
        return transact(source -> createMutation(source, displayName, icon));
    }

    /** Preserves crate settings and assigns new server-owned crate and reward IDs. */
    synchronized CrateDefinition duplicate(String sourceCrateId, String newDisplayName) {
        // Memory-only counterpart of duplicateAndSave; the copy is not persisted here.
        return publish(duplicateMutation(snapshot, sourceCrateId, newDisplayName));
    }

    public synchronized CrateDefinition duplicateAndSave(String sourceCrateId, String newDisplayName)
            throws IOException {
        return transact(source -> duplicateMutation(source, sourceCrateId, newDisplayName));
    }

    synchronized CrateDefinition rename(String crateId, String displayName) {
        // withDisplayName builds the replacement, and replaceMutation swaps it in at the crate's
        // existing position in the administrator order.
        return publish(replaceMutation(snapshot, snapshot.require(crateId).withDisplayName(displayName)));
    }

    public synchronized CrateDefinition renameAndSave(String crateId, String displayName) throws IOException {
        // Lookup and replacement both read the lambda's source, so the rename cannot act on a
        // snapshot other than the one being saved.
        return transact(source -> replaceMutation(source, source.require(crateId).withDisplayName(displayName)));
    }

    synchronized CrateDefinition updateMetadata(String crateId, CrateMetadata metadata) {
        return publish(replaceMutation(snapshot, snapshot.require(crateId).withMetadata(metadata)));
    }

    /** Commits every metadata field in one atomic save. */
    public synchronized CrateDefinition updateMetadataAndSave(String crateId, CrateMetadata metadata)
            throws IOException {
        // A single store write covers every metadata field, so a failed write leaves none of them
        // applied in memory.
        return transact(source -> replaceMutation(source, source.require(crateId).withMetadata(metadata)));
    }

    /** Replaces a crate definition whose ID must match the existing crate. */
    synchronized CrateDefinition update(String crateId, CrateDefinition replacement) {
        // updateMutation rejects a replacement whose ID differs from crateId before anything is
        // published.
        return publish(updateMutation(snapshot, crateId, replacement));
    }

    synchronized CrateDefinition updateAndSave(String crateId, CrateDefinition replacement) throws IOException {
        return transact(source -> updateMutation(source, crateId, replacement));
    }

    /** Validates and preserves client-supplied reward order, assigning server-owned IDs to new rewards. */
    synchronized CrateDefinition replaceRewards(String crateId, List<? extends Map<String, ?>> rewards) {
        // Memory-only; see replaceRewardsMutation for the ID rules applied to each supplied
        // reward.
        return publish(replaceRewardsMutation(snapshot, crateId, rewards));
    }

    /** Appends one reward, preserving every supplied field and assigning a server-owned stable ID. */
    public synchronized Map<String, Object> addRewardAndSave(String crateId, Map<String, ?> reward)
            throws IOException {
        // The returned map is the reward read back from the saved candidate, including its newly
        // assigned reward-id.
        return transact(source -> addRewardMutation(source, crateId, reward));
    }

    /** Merges supplied fields into the exact named reward; fields that are not supplied are left unchanged. */
    public synchronized Map<String, Object> updateRewardAndSave(String crateId, String rewardId,
            Map<String, ?> fields) throws IOException {
        // Only the keys present in fields change; the reward keeps its index in the list.
        return transact(source -> updateRewardMutation(source, crateId, rewardId, fields));
    }

    /** Replaces every editable field of the named reward while preserving its immutable reward ID. */
    public synchronized Map<String, Object> replaceRewardAndSave(String crateId, String rewardId,
            Map<String, ?> replacementFields) throws IOException {
        // Unlike updateRewardAndSave, keys missing from replacementFields are dropped from the
        // reward.
        return transact(source -> replaceRewardMutation(source, crateId, rewardId, replacementFields));
    }

    /** Removes one named reward, compacting later rewards and returning the removed definition. */
    public synchronized Map<String, Object> deleteRewardAndSave(String crateId, String rewardId)
            throws IOException {
        // The removed reward map is returned only after the candidate without it has been saved.
        return transact(source -> deleteRewardMutation(source, crateId, rewardId));
    }

    /** Reorders rewards only when the supplied IDs are an exact permutation of current stable reward IDs. */
    public synchronized CrateDefinition reorderRewardsAndSave(String crateId, List<String> rewardIdsInOrder)
            throws IOException {
        // Only the order changes; each reward map is carried over as stored.
        return transact(source -> reorderRewardsMutation(source, crateId, rewardIdsInOrder));
    }

    /** Hides a crate instead of destroying its definition. */
    synchronized CrateDefinition archive(String crateId) {
        // Only the archived flag changes; rewards and NPC bindings stay on the crate.
        return publish(replaceMutation(snapshot, snapshot.require(crateId).withArchived(true)));
    }

    public synchronized CrateDefinition archiveAndSave(String crateId) throws IOException {
        return transact(source -> replaceMutation(source, source.require(crateId).withArchived(true)));
    }

    synchronized CrateDefinition restore(String crateId) {
        return publish(replaceMutation(snapshot, snapshot.require(crateId).withArchived(false)));
    }

    public synchronized CrateDefinition restoreAndSave(String crateId) throws IOException {
        return transact(source -> replaceMutation(source, source.require(crateId).withArchived(false)));
    }

    /** Permanently removes an archived crate. */
    synchronized CrateDefinition delete(String crateId) {
        // deleteMutation throws for a crate that is not archived, so removal always takes two
        // steps.
        return publish(deleteMutation(snapshot, crateId));
    }

    public synchronized CrateDefinition deleteAndSave(String crateId) throws IOException {
        return transact(source -> deleteMutation(source, crateId));
    }

    /** Binds an NPC to exactly one crate, removing it from any previous owner. */
    synchronized BindResult bindNpc(String crateId, String npcId) {
        // Memory-only; bindCandidate moves the NPC off any other crate in the same candidate.
        return publish(bindMutation(snapshot, crateId, npcId));
    }

    public synchronized BindResult bindNpcAndSave(String crateId, String npcId) throws IOException {
        return transact(source -> bindMutation(source, crateId, npcId));
    }

    /**
     * Applies and saves a complete set of desired bindings as a single atomic candidate. A save error discards the
     * entire import.
     */
    public synchronized void bindNpcsAndSave(Map<String, String> crateIdByNpcId) throws IOException {
        Objects.requireNonNull(crateIdByNpcId, "crateIdByNpcId");
        // Each entry is bound onto the candidate produced by the previous entry, so all bindings
        // build one snapshot; if any bindMutation throws, nothing is saved or published. Example:
        // {npcA: c1, npcB: c1} with npcA on c2 ends with npcA and npcB on c1 and npcA gone from
        // c2.
        transact(source -> {
            CrateRegistrySnapshot candidate = source;
            for (Map.Entry<String, String> binding : crateIdByNpcId.entrySet()) {
                candidate = bindMutation(candidate, binding.getValue(), binding.getKey()).candidate();
            }
            // No per-binding result is reported, so the Mutation result is null.
            return new Mutation<>(candidate, null);
        });
    }

    /** Returns whether a binding was removed. */
    synchronized boolean unbindNpc(String crateId, String npcId) {
        return publish(unbindMutation(snapshot, crateId, npcId));
    }

    public synchronized boolean unbindNpcAndSave(String crateId, String npcId) throws IOException {
        // Built straight from the live snapshot under this method's lock. When the NPC was not
        // bound, the mutation returns the source itself, and the identity test skips the store
        // write.
        Mutation<Boolean> mutation = unbindMutation(snapshot, crateId, npcId);
        return mutation.candidate() == snapshot ? mutation.result() : commit(mutation);
    }

    /** Removes whichever crate owns {@code npcId} and returns that crate ID when a binding was removed. */
    synchronized Optional<String> unbindNpc(String npcId) {
        return publish(unbindByNpcMutation(snapshot, npcId));
    }

    public synchronized Optional<String> unbindNpcAndSave(String npcId) throws IOException {
        Mutation<Optional<String>> mutation = unbindByNpcMutation(snapshot, npcId);
        // Same identity shortcut: when no crate owns the NPC, the store is not written and an
        // empty Optional is returned.
        return mutation.candidate() == snapshot ? mutation.result() : commit(mutation);
    }

    /** Clears all bindings from one crate and returns how many bindings were durably removed. */
    public synchronized int unbindAllNpcsAndSave(String crateId) throws IOException {
        Mutation<Integer> mutation = unbindAllMutation(snapshot, crateId);
        // A crate that has no bindings returns 0 without a store write.
        return mutation.candidate() == snapshot ? mutation.result() : commit(mutation);
    }

    /** Changes only administrator order after exact ID-set validation. Bindings are untouched. */
    synchronized void reorder(List<String> crateIdsInOrder) {
        // Memory-only; reorderMutation rejects any list that is not an exact permutation of the
        // current IDs.
        publish(reorderMutation(snapshot, crateIdsInOrder));
    }

    public synchronized void reorderAndSave(List<String> crateIdsInOrder) throws IOException {
        transact(source -> reorderMutation(source, crateIdsInOrder));
    }

    private Mutation<CrateDefinition> createMutation(CrateRegistrySnapshot source, String displayName,
            String icon) {
        // The ID is drawn and checked against source, the same snapshot the candidate is built
        // from.
        String crateId = nextUniqueCrateId(source);
        // The argument order matches duplicateMutation's call: enabled, not archived, shop off
        // with cost 0 and empty shop extensions, hourly drops off with chance 0 and amount 1, and
        // empty rewards, bindings and extensions.
        CrateDefinition created = new CrateDefinition(crateId, displayName, icon, true, false, false, 0,
                Map.of(), false, BigDecimal.ZERO, 1, Map.of(), List.of(), Set.of(), Map.of());
        // The crate list is copied before appending, so the new crate goes last in administrator
        // order and source is never modified.
        List<CrateDefinition> updated = new ArrayList<>(source.crates());
        updated.add(created);
        return new Mutation<>(snapshotWithCrates(source, updated), created);
    }

    private Mutation<CrateDefinition> duplicateMutation(CrateRegistrySnapshot source,
            String sourceCrateId, String newDisplayName) {
        CrateDefinition original = source.require(sourceCrateId);
        String crateId = nextUniqueCrateId(source);
        // Gathers reward IDs from every crate, the original included, so no copied reward reuses
        // any existing reward ID.
        Set<String> unavailableRewardIds = allRewardIds(source);
        List<Map<String, Object>> rewards = new ArrayList<>(original.rewards().size());
        for (Map<String, Object> originalReward : original.rewards()) {
            LinkedHashMap<String, Object> copy = mutableReward(originalReward);
            // Removing before putting moves reward-id to the last key in the copy's insertion
            // order; a plain put would overwrite it in place.
            copy.remove("reward-id");
            String rewardId = nextUniqueRewardId(unavailableRewardIds);
            // Marks each fresh ID as taken, so later rewards in the same loop cannot draw it
            // again.
            unavailableRewardIds.add(rewardId);
            copy.put("reward-id", rewardId);
            rewards.add(copy);
        }
        // Settings are copied, but archived is forced to false and bindings start empty, because
        // bindCandidate keeps each NPC on a single crate.
        CrateDefinition duplicate = new CrateDefinition(crateId, newDisplayName, original.icon(),
                original.enabled(), false, original.shopEnabled(),
                original.shopCost(), original.shopExtensions(), original.hourlyDropEnabled(),
                original.hourlyDropChancePercent(), original.hourlyDropAmount(),
                original.hourlyDropExtensions(), rewards, Set.of(), original.extensions());
        List<CrateDefinition> updated = new ArrayList<>(source.crates());
        updated.add(duplicate);
        return new Mutation<>(snapshotWithCrates(source, updated), duplicate);
    }

    private Mutation<CrateDefinition> updateMutation(CrateRegistrySnapshot source, String crateId,
            CrateDefinition replacement) {
        Objects.requireNonNull(replacement, "replacement");
        // Checked before the lookup, so an ID change fails even when crateId names an existing
        // crate; a null crateId throws a NullPointerException here.
        if (!crateId.equals(replacement.id()))
            throw new CrateValidationException("A crate's stable ID cannot be changed");
        // The result is unused; the call is there for its check on the existing crate before a
        // replacement is built.
        source.require(crateId);
        return replaceMutation(source, replacement);
    }

    private Mutation<CrateDefinition> replaceRewardsMutation(CrateRegistrySnapshot source,
            String crateId, List<? extends Map<String, ?>> rewards) {
        CrateDefinition crate = source.require(crateId);
        Objects.requireNonNull(rewards, "rewards");
        // This crate's own rewards are excluded, so their current IDs can be resubmitted while IDs
        // owned by other crates stay forbidden. Example: crate X holds r1 and r2 and crate Y holds
        // r3; submitting [r2, blank, r3] for X keeps r2, assigns a fresh ID to the blank one, and
        // rejects r3.
        Set<String> usedIds = allRewardIdsExcept(source, crateId);
        List<Map<String, Object>> identified = new ArrayList<>(rewards.size());
        for (Map<String, ?> original : rewards) {
            LinkedHashMap<String, Object> reward = mutableReward(original);
            Object rawId = reward.get("reward-id");
            String rewardId;
            // A missing, null or blank ID counts as a new reward; blankness is tested on toString,
            // so a non-string value whose text is blank also gets a fresh ID instead of being
            // rejected.
            if (rawId == null || rawId.toString().isBlank()) {
                rewardId = nextUniqueRewardId(usedIds);
                reward.put("reward-id", rewardId);
            } else {
                if (!(rawId instanceof String stringId)) {
                    throw new CrateValidationException("Every reward must have a string 'reward-id'");
                }
                rewardId = stringId;
                RewardMaps.validateId(rewardId);
                if (usedIds.contains(rewardId)) {
                    throw new CrateValidationException("Reward ID is not globally unique: " + rewardId);
                }
            }
            // Both kept and generated IDs are added, so a second reward in the same list carrying
            // an ID already used in it is rejected.
            usedIds.add(rewardId);
            identified.add(reward);
        }
        // Rewards keep the order in which they were supplied.
        return replaceMutation(source, crate.withRewards(identified));
    }

    private Mutation<Map<String, Object>> addRewardMutation(CrateRegistrySnapshot source,
            String crateId, Map<String, ?> rewardFields) {
        CrateDefinition crate = source.require(crateId);
        LinkedHashMap<String, Object> added = mutableReward(rewardFields);
        // Any supplied reward ID is discarded; the server always assigns a fresh one.
        added.remove("reward-id");
        // Draws against every crate's reward IDs, this crate's included.
        added.put("reward-id", nextUniqueRewardId(allRewardIds(source)));
        List<Map<String, Object>> rewards = new ArrayList<>(crate.rewards());
        rewards.add(added);
        CrateRegistrySnapshot candidate = replaceMutation(source, crate.withRewards(rewards)).candidate();
        // Read back from the candidate rather than returning the local copy, so the caller
        // receives the reward as it sits in the crate built by withRewards; getLast is the one
        // just appended.
        Map<String, Object> committedReward = candidate.require(crateId).rewards().getLast();
        return new Mutation<>(candidate, committedReward);
    }

    private Mutation<Map<String, Object>> updateRewardMutation(CrateRegistrySnapshot source,
            String crateId, String rewardId, Map<String, ?> fields) {
        CrateDefinition crate = source.require(crateId);
        // The reward is located before fields is checked for null, so an unknown reward ID fails
        // first.
        int rewardIndex = exactRewardIndex(crate, rewardId);
        Objects.requireNonNull(fields, "fields");
        // A supplied reward-id is accepted only as a String equal to the addressed ID; repeating
        // the same ID is allowed and changes nothing.
        if (fields.containsKey("reward-id")) {
            Object suppliedId = fields.get("reward-id");
            if (!(suppliedId instanceof String) || !rewardId.equals(suppliedId)) {
                throw new CrateValidationException("A reward's stable ID cannot be changed");
            }
        }

        LinkedHashMap<String, Object> updatedReward = mutableReward(crate.rewards().get(rewardIndex));
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            String key = field.getKey();
            if (key == null)
                throw new CrateValidationException("Configuration map keys cannot be null");
            if ("reward-id".equals(key))
                continue; // The validated identity is the exact route target and is restored below.
            // Values pass through DeepData.mutableValue, the same conversion mutableReward applies
            // to whole rewards; keys not present in fields keep their stored values.
            updatedReward.put(key, DeepData.mutableValue(field.getValue()));
        }
        // Preserve the addressed stable identity even if an untrusted client map omitted it.
        updatedReward.put("reward-id", rewardId);

        List<Map<String, Object>> rewards = new ArrayList<>(crate.rewards());
        rewards.set(rewardIndex, updatedReward);
        CrateRegistrySnapshot candidate = replaceMutation(source, crate.withRewards(rewards)).candidate();
        // Returned from the candidate at the same index, so the caller sees the merged map as
        // stored.
        return new Mutation<>(candidate, candidate.require(crateId).rewards().get(rewardIndex));
    }

    private Mutation<Map<String, Object>> replaceRewardMutation(CrateRegistrySnapshot source,
            String crateId, String rewardId, Map<String, ?> replacementFields) {
        CrateDefinition crate = source.require(crateId);
        int rewardIndex = exactRewardIndex(crate, rewardId);
        // No per-key merge happens here: every key of the old reward is dropped except reward-id,
        // which is written back below.
        LinkedHashMap<String, Object> replacement = mutableReward(replacementFields);
        if (replacement.containsKey("reward-id")) {
            Object suppliedId = replacement.get("reward-id");
            if (!(suppliedId instanceof String) || !rewardId.equals(suppliedId)) {
                throw new CrateValidationException("A reward's stable ID cannot be changed");
            }
        }
        // Ensures the addressed ID is present even when the replacement map omitted it.
        replacement.put("reward-id", rewardId);
        List<Map<String, Object>> rewards = new ArrayList<>(crate.rewards());
        rewards.set(rewardIndex, replacement);
        CrateRegistrySnapshot candidate = replaceMutation(source, crate.withRewards(rewards)).candidate();
        return new Mutation<>(candidate, candidate.require(crateId).rewards().get(rewardIndex));
    }

    private Mutation<Map<String, Object>> deleteRewardMutation(CrateRegistrySnapshot source,
            String crateId, String rewardId) {
        CrateDefinition crate = source.require(crateId);
        int rewardIndex = exactRewardIndex(crate, rewardId);
        // Captured before removal; removing by index shifts later rewards down by one. Example:
        // [a, b, c] minus b gives [a, c], with c moving from index 2 to 1.
        Map<String, Object> removed = crate.rewards().get(rewardIndex);
        List<Map<String, Object>> rewards = new ArrayList<>(crate.rewards());
        rewards.remove(rewardIndex);
        CrateRegistrySnapshot candidate = replaceMutation(source, crate.withRewards(rewards)).candidate();
        return new Mutation<>(candidate, removed);
    }

    private Mutation<CrateDefinition> reorderRewardsMutation(CrateRegistrySnapshot source,
            String crateId, List<String> rewardIdsInOrder) {
        Objects.requireNonNull(rewardIdsInOrder, "rewardIdsInOrder");
        CrateDefinition crate = source.require(crateId);
        LinkedHashMap<String, Map<String, Object>> byId = new LinkedHashMap<>();
        for (Map<String, Object> reward : crate.rewards()) {
            // The cast assumes every stored reward holds a String reward-id; byId keeps the
            // crate's current order.
            byId.put((String) reward.get("reward-id"), reward);
        }
        // Three checks, shown with rewards a, b, c: [a, b] fails on length, [a, a, b] fails on
        // repeats, [a, b, d] fails set equality, and [c, a, b] passes.
        if (rewardIdsInOrder.size() != byId.size()
                || new HashSet<>(rewardIdsInOrder).size() != rewardIdsInOrder.size()
                || !new HashSet<>(rewardIdsInOrder).equals(byId.keySet())) {
            throw new CrateValidationException("Reward reorder must contain every reward ID exactly once");
        }
        // Each ID maps back to the stored reward map; Stream.toList gives an unmodifiable list.
        List<Map<String, Object>> rewards = rewardIdsInOrder.stream().map(byId::get).toList();
        return replaceMutation(source, crate.withRewards(rewards));
    }

    private Mutation<CrateDefinition> replaceMutation(CrateRegistrySnapshot source,
            CrateDefinition replacement) {
        // Rebuilds the list with the replacement at the matching index, so administrator order is
        // kept and every other crate is reused as is.
        List<CrateDefinition> updated = new ArrayList<>(source.crates().size());
        boolean found = false;
        for (CrateDefinition crate : source.crates()) {
            if (crate.id().equals(replacement.id())) {
                updated.add(replacement);
                found = true;
            } else {
                updated.add(crate);
            }
        }
        // Throws when no crate has the replacement's ID; the returned result is the replacement
        // object itself, not a value read back from the candidate.
        if (!found)
            throw new CrateValidationException("Unknown crate ID: " + replacement.id());
        return new Mutation<>(snapshotWithCrates(source, updated), replacement);
    }

    private Mutation<CrateDefinition> deleteMutation(CrateRegistrySnapshot source, String crateId) {
        CrateDefinition removed = source.require(crateId);
        // An active crate cannot be removed directly; it must be archived first.
        if (!removed.archived())
            throw new CrateValidationException("A crate must be archived before permanent deletion: " + crateId);
        // The filter keeps every other crate in its existing order.
        List<CrateDefinition> updated = source.crates().stream()
                .filter(crate -> !crate.id().equals(crateId))
                .toList();
        return new Mutation<>(snapshotWithCrates(source, updated), removed);
    }

    private Mutation<BindResult> bindMutation(CrateRegistrySnapshot source, String crateId, String npcId) {
        // The owner is read before binding, so the result reports where the NPC was. When it was
        // already on crateId, previous names crateId itself and the candidate is the unchanged
        // source.
        Optional<CrateDefinition> previous = source.findByNpcId(npcId);
        CrateRegistrySnapshot candidate = bindCandidate(source, crateId, npcId);
        return new Mutation<>(candidate, new BindResult(crateId, npcId, previous.map(CrateDefinition::id)));
    }

    private Mutation<Boolean> unbindMutation(CrateRegistrySnapshot source, String crateId, String npcId) {
        CrateDefinition crate = source.require(crateId);
        // An NPC that is not bound returns the source reference unchanged, which the AndSave
        // callers detect by identity.
        if (!crate.fancyNpcIds().contains(npcId)) return new Mutation<>(source, false);
        // Copied into a LinkedHashSet so the remaining bindings keep their order.
        LinkedHashSet<String> updatedBindings = new LinkedHashSet<>(crate.fancyNpcIds());
        updatedBindings.remove(npcId);
        return new Mutation<>(replaceMutation(source, crate.withFancyNpcIds(updatedBindings)).candidate(), true);
    }

    private Mutation<Optional<String>> unbindByNpcMutation(CrateRegistrySnapshot source, String npcId) {
        Optional<CrateDefinition> crate = source.findByNpcId(npcId);
        // No owner leaves source unchanged, which unbindNpcAndSave detects by identity.
        if (crate.isEmpty()) return new Mutation<>(source, Optional.empty());
        String crateId = crate.orElseThrow().id();
        // The crate came from findByNpcId, so the Boolean result of this unbind is not needed.
        Mutation<Boolean> unbound = unbindMutation(source, crateId, npcId);
        return new Mutation<>(unbound.candidate(), Optional.of(crateId));
    }

    private Mutation<Integer> unbindAllMutation(CrateRegistrySnapshot source, String crateId) {
        CrateDefinition crate = source.require(crateId);
        // Counted before clearing, so the return value is the number of bindings that were on the
        // crate.
        int removed = crate.fancyNpcIds().size();
        if (removed == 0) return new Mutation<>(source, 0);
        CrateRegistrySnapshot candidate = replaceMutation(source, crate.withFancyNpcIds(Set.of())).candidate();
        return new Mutation<>(candidate, removed);
    }

    private Mutation<Void> reorderMutation(CrateRegistrySnapshot source, List<String> crateIdsInOrder) {
        Objects.requireNonNull(crateIdsInOrder, "crateIdsInOrder");

        Set<String> currentIds = new HashSet<>();
        source.crates().forEach(crate -> currentIds.add(crate.id()));
        // Every current ID must appear exactly once. Rejecting duplicates and omissions prevents an
        // incomplete menu submission from silently dropping an administrator-configured crate.
        if (crateIdsInOrder.size() != source.crates().size()
                || new HashSet<>(crateIdsInOrder).size() != crateIdsInOrder.size()
                || !new HashSet<>(crateIdsInOrder).equals(currentIds)) {
            throw new CrateValidationException("Reorder must contain every crate ID exactly once");
        }

        // The checks above guarantee each ID exists, so source::require resolves every entry.
        List<CrateDefinition> reordered = crateIdsInOrder.stream().map(source::require).toList();
        return new Mutation<>(snapshotWithCrates(source, reordered), null);
    }

    private CrateRegistrySnapshot bindCandidate(CrateRegistrySnapshot source, String crateId, String npcId) {
        // The NPC ID is validated before the crate lookup.
        CrateDefinition.validateNpcId(npcId, crateId);
        CrateDefinition target = source.require(crateId);

        // Re-binding the same NPC/crate pair is idempotent. A different owner is intentionally displaced.
        if (source.findByNpcId(npcId).map(CrateDefinition::id).filter(crateId::equals).isPresent())
            return source;

        // The NPC is removed from every crate and added only to the target, so it ends up on
        // exactly one crate even if source had it on several. Every crate is rebuilt through
        // withFancyNpcIds, including crates that never held it.
        List<CrateDefinition> updated = new ArrayList<>(source.crates().size());
        for (CrateDefinition crate : source.crates()) {
            LinkedHashSet<String> bindings = new LinkedHashSet<>(crate.fancyNpcIds());
            bindings.remove(npcId);
            if (crate.id().equals(target.id())) bindings.add(npcId);
            updated.add(crate.withFancyNpcIds(bindings));
        }
        return snapshotWithCrates(source, updated);
    }

    private CrateRegistrySnapshot snapshotWithCrates(CrateRegistrySnapshot source,
            List<CrateDefinition> crates) {
        // Every candidate carries CURRENT_SCHEMA_VERSION whatever version source had, and keeps
        // source's root extensions.
        return new CrateRegistrySnapshot(CrateRegistrySnapshot.CURRENT_SCHEMA_VERSION, crates, source.rootExtensions());
    }

    private int exactRewardIndex(CrateDefinition crate, String rewardId) {
        // A null route/body ID is an invalid target, never an invitation to update the first unconfigured reward.
        if (rewardId == null)
            throw new CrateValidationException("Unknown reward ID: null");
        // Linear scan that returns the first reward whose reward-id equals the requested ID.
        for (int index = 0; index < crate.rewards().size(); index++) {
            if (rewardId.equals(crate.rewards().get(index).get("reward-id")))
                return index;
        }
        throw new CrateValidationException("Unknown reward ID: " + rewardId);
    }

    private Set<String> allRewardIds(CrateRegistrySnapshot source) {
        // Passing null excludes nothing, because crate.id().equals(null) is false for every crate.
        return allRewardIdsExcept(source, null);
    }

    private Set<String> allRewardIdsExcept(CrateRegistrySnapshot source, String excludedCrateId) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (CrateDefinition crate : source.crates()) {
            if (crate.id().equals(excludedCrateId))
                continue;
            for (Map<String, Object> reward : crate.rewards()) {
                // The cast assumes each stored reward-id is a String.
                result.add((String) reward.get("reward-id"));
            }
        }
        return result;
    }

    private String nextUniqueCrateId(CrateRegistrySnapshot source) {
        // Bounded to 100 draws. Each candidate is validated first, so an invalid ID throws at once
        // instead of being retried.
        for (int attempts = 0; attempts < 100; attempts++) {
            String candidate = ids.newCrateId();
            CrateDefinition.requireValidId(candidate);
            if (source.find(candidate).isEmpty()) return candidate;
        }
        throw new CrateValidationException("ID source repeatedly returned duplicate crate IDs");
    }

    private String nextUniqueRewardId(Set<String> unavailableIds) {
        for (int attempts = 0; attempts < 100; attempts++) {
            // Callers pass the set of IDs already taken, which duplicateMutation grows as it
            // assigns.
            String candidate = ids.newRewardId();
            RewardMaps.validateId(candidate);
            if (!unavailableIds.contains(candidate)) return candidate;
        }
        throw new CrateValidationException("ID source repeatedly returned duplicate reward IDs");
    }

    private LinkedHashMap<String, Object> mutableReward(Map<String, ?> source) {
        Objects.requireNonNull(source, "reward");
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, Object> mutable = (LinkedHashMap<String, Object>) DeepData.mutableValue(source);
        return mutable;
    }

    private <T> T publish(Mutation<T> mutation) {
        // Publishes without saving; used only by the memory-only variants.
        snapshot = mutation.candidate();
        return mutation.result();
    }

    private <T> T transact(SnapshotMutation<T> mutation) throws IOException {
        // Applied to the live snapshot under the lock already held by every synchronized caller.
        return commit(mutation.apply(snapshot));
    }

    private <T> T commit(Mutation<T> mutation) throws IOException {
        // Saves before assigning: if store.save throws, the live snapshot is unchanged and the
        // caller gets the IOException.
        store.save(mutation.candidate());
        snapshot = mutation.candidate();
        return mutation.result();
    }

    /**
     * The candidate must be non-null; the result may be null, as in reorderMutation and
     * bindNpcsAndSave.
     */
    private record Mutation<T>(CrateRegistrySnapshot candidate, T result) {
        private Mutation {
            Objects.requireNonNull(candidate, "candidate");
        }
    }
}
