/*
 * Builds a read-only, paged list of one crate's rewards and can produce a reordered copy. Each
 * reward's field map supplies its own reward-id value as the entry id. Reordering first checks
 * that the requested order is an exact permutation of the current ids, then builds a new catalog
 * and leaves this one unchanged.
 */
package com.quavaren.admin.catalog;

import com.quavaren.crates.CrateDefinition;
import com.quavaren.libs.common.gui.model.PageSlice;
import com.quavaren.libs.common.gui.model.Pagination;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class AdminRewardCatalog {

    public static final int PAGE_SIZE = 21;

    private static final String REWARD_ID = "reward-id";

    private final List<AdminRewardEntry> entries;

    private AdminRewardCatalog(List<AdminRewardEntry> entries) {
        this.entries = List.copyOf(entries);
    }

    public static AdminRewardCatalog from(CrateDefinition crate) {
        Objects.requireNonNull(crate, "crate");

        // The cast throws ClassCastException when reward-id is not a string; a missing reward-id
        // yields null, which the entry constructor then rejects.
        List<AdminRewardEntry> entries = crate.rewards().stream()
                .map(fields -> new AdminRewardEntry(
                        crate.id(),
                        (String) fields.get(REWARD_ID),
                        fields
                ))
                .toList();
        return new AdminRewardCatalog(entries);
    }

    public List<AdminRewardEntry> entries() {
        return entries;
    }

    public PageSlice<AdminRewardEntry> page(int requestedPage) {
        return Pagination.slice(entries, requestedPage, PAGE_SIZE);
    }

    public AdminRewardCatalog reordered(List<String> rewardIdsInOrder) {
        Objects.requireNonNull(rewardIdsInOrder, "rewardIdsInOrder");

        // If two entries shared a reward id, the later one would overwrite the earlier here,
        // leaving fewer keys than entries, so the check below would throw.
        LinkedHashMap<String, AdminRewardEntry> byId = new LinkedHashMap<>();
        for (AdminRewardEntry entry : entries) {
            byId.put(entry.rewardId(), entry);
        }

        Set<String> requestedIds = new HashSet<>(rewardIdsInOrder);
        // All three tests are needed: with entries a, b, c, the request [a, a, b] has the right
        // size but its set {a, b} is smaller than the list, and [a, b, d] has no duplicates but a
        // different id set.
        if (rewardIdsInOrder.size() != entries.size()
                || requestedIds.size() != rewardIdsInOrder.size()
                || !requestedIds.equals(byId.keySet())) {
            throw new IllegalArgumentException(
                    "Reward reorder must contain every reward ID exactly once"
            );
        }

        // Every requested id was shown to be a key above, so the lookup never yields null here.
        List<AdminRewardEntry> reordered = rewardIdsInOrder.stream()
                .map(byId::get)
                .toList();
        return new AdminRewardCatalog(reordered);
    }
}
