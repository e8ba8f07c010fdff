/*
 * Builds one page of a 36-slot preview inventory. create checks that the reward IDs are unique and
 * valid and has Pagination cut out the requested page. It then fills slots 0 to 26 with claim
 * actions and places previous, close and next controls at 30, 31 and 32. The constructor checks
 * the bounds again and wraps the action map as unmodifiable, so a layout built directly obeys the
 * same slot limits.
 */
package com.quavaren.crates;

import com.quavaren.libs.common.gui.model.PageSlice;
import com.quavaren.libs.common.gui.model.Pagination;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Pure, bounded layout for 27 preview rewards per page and three paging controls. */
public record CratePreviewLayout(
        int size,
        int pageIndex,
        int totalPages,
        Map<Integer, CratePreviewAction> actions
) {
    /**
     * Slots 0 to 26 hold rewards and 27 to 35 are the control row. Slots 27 to 29 and 33 to 35
     * never get an action.
     */
    public static final int PAGE_SIZE = 27;
    public static final int INVENTORY_SIZE = 36;
    public static final int PREVIOUS_SLOT = 30;
    public static final int CLOSE_SLOT = 31;
    public static final int NEXT_SLOT = 32;

    public CratePreviewLayout {
        // pageIndex must fall in [0, totalPages) and there must be at least one page. Any other
        // size than 36 is rejected.
        if (size != INVENTORY_SIZE || pageIndex < 0 || totalPages < 1 || pageIndex >= totalPages) {
            throw new IllegalArgumentException("Invalid preview layout bounds");
        }
        LinkedHashMap<Integer, CratePreviewAction> copied = new LinkedHashMap<>();
        Objects.requireNonNull(actions, "actions").forEach((slot, action) -> {
            if (slot == null || slot < 0 || slot >= size) {
                throw new IllegalArgumentException("Preview action is outside the top inventory");
            }
            copied.put(slot, Objects.requireNonNull(action, "action"));
        });
        actions = Collections.unmodifiableMap(copied);
    }

    public static CratePreviewLayout create(String crateId, List<String> rewardIds, int requestedPage) {
        Objects.requireNonNull(rewardIds, "rewardIds");
        // Finds duplicates by comparing set and list sizes: [a, b, a] gives a set of 2 against a
        // list of 3.
        if (new HashSet<>(rewardIds).size() != rewardIds.size()) {
            throw new IllegalArgumentException("Preview reward IDs must be unique");
        }
        // Builds a Claim for every ID, including IDs on other pages. So a blank or null ID
        // anywhere fails the whole layout, not only when its page is shown.
        for (String rewardId : rewardIds) {
            new CratePreviewAction.Claim(crateId, rewardId);
        }
        PageSlice<String> page = Pagination.slice(List.copyOf(rewardIds), requestedPage, PAGE_SIZE);
        LinkedHashMap<Integer, CratePreviewAction> actions = new LinkedHashMap<>();
        // A reward's slot equals its position within the page. If 60 IDs are split 27, 27 and 6,
        // page index 2 fills slots 0 to 5.
        for (int slot = 0; slot < page.items().size(); slot++) {
            actions.put(slot, new CratePreviewAction.Claim(crateId, page.items().get(slot)));
        }
        if (page.hasPrevious()) {
            actions.put(PREVIOUS_SLOT, new CratePreviewAction.Navigate(crateId, page.pageIndex() - 1));
        }
        // Close is always placed. Previous and next appear only when Pagination reports a
        // neighbouring page.
        actions.put(CLOSE_SLOT, new CratePreviewAction.Close());
        if (page.hasNext()) {
            actions.put(NEXT_SLOT, new CratePreviewAction.Navigate(crateId, page.pageIndex() + 1));
        }
        return new CratePreviewLayout(INVENTORY_SIZE, page.pageIndex(), page.totalPages(), actions);
    }
}
