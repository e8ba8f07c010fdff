/*
 * Defines the slots of the key wallet screen: 21 content slots in three rows of seven, and the
 * control actions for one page. The previous-page action goes in slot 45 and the next-page action
 * in slot 53, each only when that page exists. Close always goes in slot 49.
 */
package com.quavaren.keys;

import com.quavaren.libs.common.gui.model.PageSlice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class KeysWalletLayout {
    public static final List<Integer> CONTENT_SLOTS = List.of(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34);

    private KeysWalletLayout() {}

    public static Map<Integer, KeysWalletAction> actions(PageSlice<KeyWalletEntry> page) {
        Objects.requireNonNull(page, "page");
        // A page with more than 21 items is rejected; the returned map holds only navigation and
        // close actions, not actions for content slots.
        if (page.items().size() > CONTENT_SLOTS.size()) {
            throw new IllegalArgumentException("The page exceeds the key wallet content area");
        }

        LinkedHashMap<Integer, KeysWalletAction> result = new LinkedHashMap<>();
        if (page.hasPrevious()) {
            result.put(45, new KeysWalletAction.Navigate(page.pageIndex() - 1));
        }
        result.put(49, new KeysWalletAction.Close());
        if (page.hasNext()) {
            result.put(53, new KeysWalletAction.Navigate(page.pageIndex() + 1));
        }
        return Collections.unmodifiableMap(result);
    }
}
