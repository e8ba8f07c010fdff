/*
 * Checks that a reload from the current registry snapshot (source) to a new one (candidate) keeps
 * every identifier source has already handed out. Each retired identifier must keep its exact
 * owner, and each crate's id, public id and aliases must still resolve to that crate in the
 * candidate. A crate may leave only if it was archived and each of its tokens is left behind as a
 * retired identifier owned by its id. Any breach throws CrateValidationException; a valid pair
 * returns normally.
 */
package com.quavaren.crates;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class CrateIdentityTransitionValidator {
    private CrateIdentityTransitionValidator() {
    }

    static void validate(CrateRegistrySnapshot source, CrateRegistrySnapshot candidate) {
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(candidate, "candidate");
        // A source with no crates and no retired identifiers has nothing to preserve, so any
        // candidate passes.
        if (source.crates().isEmpty() && source.retiredIdentifiers().isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> retired : source.retiredIdentifiers().entrySet()) {
            String expectedOwner = retired.getValue();
            String actualOwner = candidate.retiredIdentifiers().get(retired.getKey());
            // A key missing from the candidate yields null here, so removing a tombstone fails the
            // same way as reassigning it.
            if (!expectedOwner.equals(actualOwner)) {
                throw new CrateValidationException("Reload cannot remove or reassign retired identifier: "
                        + retired.getKey());
            }
        }
        for (CrateDefinition current : source.crates()) {
            // Collected before the presence check because both branches need the crate's full set
            // of tokens from the source.
            Set<String> priorTokens = liveTokens(current);
            if (candidate.find(current.id()).isEmpty()) {
                if (!current.archived()) {
                    throw new CrateValidationException("Reload cannot remove an active crate: "
                            + current.id());
                }
                for (String token : priorTokens) {
                    // The tombstone must name this crate's own id, so a token retired under
                    // another owner also fails.
                    if (!current.id().equals(candidate.retiredIdentifiers().get(token))) {
                        throw new CrateValidationException("Removed crate " + current.id()
                                + " is missing exact tombstone for identifier: " + token);
                    }
                }
                continue;
            }
            for (String token : priorTokens) {
                // Resolves the token against every identifier in the candidate; null means nothing
                // claims it, which fails like a reassignment.
                String resolvedOwner = candidate.findByIdentifier(token).map(CrateDefinition::id).orElse(null);
                if (!current.id().equals(resolvedOwner)) {
                    throw new CrateValidationException("Reload cannot remove or reassign live crate identifier '"
                            + token + "' from " + current.id());
                }
            }
        }
    }

    /**
     * Gathers id, public id and every alias in that order; a token repeated across these fields is
     * checked once.
     */
    private static Set<String> liveTokens(CrateDefinition crate) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(crate.id());
        result.add(crate.publicId());
        result.addAll(crate.aliases());
        return result;
    }
}
