/*
 * Runs an admin key grant as a fixed pipeline: permission, crate availability and a non-empty
 * target list are checked in that order, and each refusal returns an empty result with its own
 * status. Each target is then checked for being online and, if so, credited through the supplied
 * durable mutation function with a single crate-to-amount map. Runtime and linkage failures from
 * any callback are absorbed as a negative answer or a persistence failure rather than aborting the
 * remaining targets.
 */
package com.quavaren.admin;

import com.quavaren.data.PlayerDataMutationResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Turns a grant draft into one durable player-data mutation per online target. */
public final class AdminKeyGrantService {
    private AdminKeyGrantService() {
    }

    public static AdminKeyGrantResult execute(
            AdminGrantDraft draft,
            BooleanSupplier permissionCheck,
            Predicate<String> activeCrateCheck,
            Predicate<UUID> onlineCheck,
            BiFunction<UUID, Map<String, Integer>, PlayerDataMutationResult> durableCredit) {
        Objects.requireNonNull(draft, "draft"); Objects.requireNonNull(permissionCheck, "permissionCheck");
        Objects.requireNonNull(activeCrateCheck, "activeCrateCheck"); Objects.requireNonNull(onlineCheck, "onlineCheck");
        Objects.requireNonNull(durableCredit, "durableCredit");
        if (!safePermission(permissionCheck)) return new AdminKeyGrantResult(AdminKeyGrantStatus.PERMISSION_DENIED, Map.of());
        if (!safeActive(activeCrateCheck, draft.crateId())) return new AdminKeyGrantResult(AdminKeyGrantStatus.CRATE_UNAVAILABLE, Map.of());
        if (draft.targetIds().isEmpty()) return new AdminKeyGrantResult(AdminKeyGrantStatus.NO_TARGETS, Map.of());
        LinkedHashMap<UUID, AdminKeyGrantTargetResult> results = new LinkedHashMap<>();
        // The same one-entry map is reused for every target, so crate "x" with amount 3 credits 3
        // of x to each online target.
        Map<String, Integer> credits = Map.of(draft.crateId(), draft.amount());
        for (UUID targetId : draft.targetIds()) {
            if (!safeOnline(onlineCheck, targetId)) {
                results.put(targetId, AdminKeyGrantTargetResult.offline());
                continue;
            }
            PlayerDataMutationResult result;
            // A null return fails requireNonNull inside the try and is caught, so it is recorded
            // as PERSISTENCE_FAILURE like a thrown error.
            try { result = Objects.requireNonNull(durableCredit.apply(targetId, credits), "credit result"); }
            catch (RuntimeException | LinkageError failure) {
                result = PlayerDataMutationResult.PERSISTENCE_FAILURE;
            }
            results.put(targetId, AdminKeyGrantTargetResult.credited(result));
        }
        long succeeded = results.values().stream()
                .filter(result -> result.status() == AdminKeyGrantTargetStatus.GRANTED)
                .count();
        // Offline targets count as not succeeded: three targets with two granted and one offline
        // give PARTIAL_FAILURE, and none granted gives FAILED.
        AdminKeyGrantStatus status = succeeded == results.size() ? AdminKeyGrantStatus.COMPLETED
                : succeeded == 0L ? AdminKeyGrantStatus.FAILED : AdminKeyGrantStatus.PARTIAL_FAILURE;
        return new AdminKeyGrantResult(status, results);
    }

    /**
     * A throwing check counts as false, so it denies instead of propagating.
     */
    private static boolean safePermission(BooleanSupplier check) {
        try { return check.getAsBoolean(); } catch (RuntimeException | LinkageError failure) { return false; }
    }

    private static boolean safeActive(Predicate<String> check, String crateId) {
        try { return check.test(crateId); } catch (RuntimeException | LinkageError failure) { return false; }
    }

    private static boolean safeOnline(Predicate<UUID> check, UUID targetId) {
        try { return check.test(targetId); } catch (RuntimeException | LinkageError failure) { return false; }
    }
}
