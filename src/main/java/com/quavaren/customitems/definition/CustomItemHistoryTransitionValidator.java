/*
 * Checks whether a newly loaded configuration snapshot may replace the current one. Histories are
 * matched by list position: each retained position must keep its ID, no history may be dropped
 * from the end, and appended histories must start active with a single version. Within a retained
 * history, existing versions must stay unchanged and none may be removed. An archived history can
 * be neither unarchived nor extended, and an active one may either gain versions or be archived,
 * but not both in one step. Any breach throws a validation exception.
 */
package com.quavaren.customitems.definition;

import java.util.List;
import java.util.Objects;

/**
 * Enforces replacement-time immutability of custom item histories.
 */
public final class CustomItemHistoryTransitionValidator {
    private CustomItemHistoryTransitionValidator() {
    }

    public static void validate(
            CustomItemConfigSnapshot source,
            CustomItemConfigSnapshot candidate) {
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(candidate, "candidate");

        List<CustomItemHistory> oldHistories = source.histories();
        List<CustomItemHistory> newHistories = candidate.histories();
        // Only the shared prefix is compared here; extra or missing histories are handled
        // afterwards. Because IDs are compared by position, inserting a history in the middle
        // shifts later IDs and fails: old [a, b] with new [a, c, b] fails at index 1.
        int retained = Math.min(oldHistories.size(), newHistories.size());
        for (int historyIndex = 0; historyIndex < retained; historyIndex++) {
            CustomItemHistory oldHistory = oldHistories.get(historyIndex);
            CustomItemHistory newHistory = newHistories.get(historyIndex);
            if (!oldHistory.id().equals(newHistory.id())) {
                throw invalid("Reload changed history index "
                        + historyIndex
                        + "; expected stable ID "
                        + oldHistory.id()
                        + " but found "
                        + newHistory.id());
            }
            validateRetainedHistory(oldHistory, newHistory);
        }
        // Checked after the prefix loop, so a changed ID is reported before a removal.
        if (newHistories.size() < oldHistories.size()) {
            CustomItemHistory removed = oldHistories.get(newHistories.size());
            throw invalid("Reload removed custom item history index "
                    + newHistories.size()
                    + " with stable ID "
                    + removed.id());
        }
        for (int historyIndex = oldHistories.size();
                historyIndex < newHistories.size();
                historyIndex++) {
            CustomItemHistory added = newHistories.get(historyIndex);
            if (added.archived()) {
                throw invalid("New custom item history at index "
                        + historyIndex
                        + " must begin active: "
                        + added.id());
            }
            // A new history may bring only version 1, which CustomItemHistory already requires to
            // be numbered from one.
            if (added.versions().size() != 1) {
                throw invalid("New custom item history at index "
                        + historyIndex
                        + " must begin with only "
                        + added.id()
                        + "@1");
            }
        }
    }

    private static void validateRetainedHistory(
            CustomItemHistory source,
            CustomItemHistory candidate) {
        List<StoredCustomItemVersion> oldVersions = source.versions();
        List<StoredCustomItemVersion> newVersions = candidate.versions();
        int retainedVersions = Math.min(oldVersions.size(), newVersions.size());
        for (int versionIndex = 0; versionIndex < retainedVersions; versionIndex++) {
            StoredCustomItemVersion oldVersion = oldVersions.get(versionIndex);
            StoredCustomItemVersion newVersion = newVersions.get(versionIndex);
            // Compares the whole stored version, so any edit to an existing version is rejected,
            // not only a change to its number.
            if (!oldVersion.equals(newVersion)) {
                throw invalid("Reload mutated or reordered immutable custom item version "
                        + source.id()
                        + "@"
                        + oldVersion.version());
            }
        }
        if (newVersions.size() < oldVersions.size()) {
            StoredCustomItemVersion removed = oldVersions.get(newVersions.size());
            throw invalid("Reload removed immutable custom item version "
                    + source.id()
                    + "@"
                    + removed.version());
        }
        // Removal was already ruled out above, so any size difference here can only be growth.
        boolean appended = newVersions.size() > oldVersions.size();
        // Archiving is terminal: an archived source must stay archived and keep exactly the
        // versions it had.
        if (source.archived()) {
            if (!candidate.archived()) {
                throw invalid("Reload cannot unarchive terminal custom item history "
                        + source.id());
            }
            if (appended) {
                throw invalid("Reload cannot append to archived custom item history "
                        + source.id()
                        + "@"
                        + newVersions.get(oldVersions.size()).version());
            }
            return;
        }
        // Example: an active history a with 2 versions may become archived with 2 versions, or
        // active with 3, but archived with 3 fails here.
        if (candidate.archived() && appended) {
            throw invalid("Reload cannot append and archive in one transition: "
                    + source.id()
                    + "@"
                    + newVersions.get(oldVersions.size()).version());
        }
    }

    private static CustomItemValidationException invalid(String message) {
        return new CustomItemValidationException(message);
    }
}
