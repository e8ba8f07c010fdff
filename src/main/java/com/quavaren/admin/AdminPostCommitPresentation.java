/*
 * Runs a receipt step and then a route step after a storage change. It catches runtime exceptions
 * and linkage errors from each step, so the route still runs when the receipt fails. Failures are
 * returned in stage order, and a Result with none is complete.
 */
package com.quavaren.admin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runs post-commit presentation steps, collecting their failures instead of
 * letting a failed UI step misreport a successful storage mutation.
 */
final class AdminPostCommitPresentation {
    enum Stage {
        RECEIPT,
        ROUTE
    }

    record Failure(Stage stage, Throwable cause) {
        Failure {
            Objects.requireNonNull(stage, "stage");
            Objects.requireNonNull(cause, "cause");
        }
    }

    record Result(List<Failure> failures) {
        Result {
            // The copy is unmodifiable, so the result cannot change later, and a null element
            // throws here.
            failures = List.copyOf(Objects.requireNonNull(failures, "failures"));
        }

        boolean complete() {
            return failures.isEmpty();
        }
    }

    private AdminPostCommitPresentation() {
    }

    static Result deliver(Runnable receipt, Runnable route) {
        Objects.requireNonNull(receipt, "receipt");
        Objects.requireNonNull(route, "route");
        final var failures = new ArrayList<Failure>(2);
        attempt(Stage.RECEIPT, receipt, failures);
        attempt(Stage.ROUTE, route, failures);
        return new Result(failures);
    }

    private static void attempt(
        Stage stage,
        Runnable action,
        List<Failure> failures
    ) {
        try {
            action.run();
        } catch (RuntimeException | LinkageError failure) {
            failures.add(new Failure(stage, failure));
        }
    }
}
