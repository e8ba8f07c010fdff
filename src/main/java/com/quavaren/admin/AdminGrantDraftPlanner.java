/*
 * Steps a grant draft's amount by one, clamped to 1 through 64, so plus at 64 or minus at 1 leaves
 * the amount unchanged.
 */
package com.quavaren.admin;

import java.util.Objects;

public final class AdminGrantDraftPlanner {
    private AdminGrantDraftPlanner() {}

    public static AdminGrantDraft adjustAmount(AdminGrantDraft draft, int direction) {
        Objects.requireNonNull(draft, "draft");
        if (direction != -1 && direction != 1) throw new IllegalArgumentException("Direction must be -1 or 1");
        int amount = direction > 0
                ? Math.min(64, draft.amount() + 1)
                : Math.max(1, draft.amount() - 1);
        return draft.withAmount(amount);
    }
}
