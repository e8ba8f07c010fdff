/*
 * Reports a use lookup as UNAVAILABLE, UNKNOWN or FOUND, and only FOUND carries a compiled
 * version. The two empty outcomes are shared instances, while found builds a new result per call.
 */
package com.quavaren.customitems.runtime;

import com.quavaren.customitems.definition.CompiledCustomItemVersion;

import java.util.Objects;
import java.util.Optional;

final class CustomItemUseLookupResult {

    private static final CustomItemUseLookupResult UNAVAILABLE =
        new CustomItemUseLookupResult(Kind.UNAVAILABLE, null);

    private static final CustomItemUseLookupResult UNKNOWN =
        new CustomItemUseLookupResult(Kind.UNKNOWN, null);

    private final Kind kind;
    /**
     * Null unless kind is FOUND, since found is the only factory that passes a version.
     */
    private final CompiledCustomItemVersion compiledVersion;

    private CustomItemUseLookupResult(
        final Kind kind,
        final CompiledCustomItemVersion compiledVersion
    ) {
        this.kind = Objects.requireNonNull(kind, "kind");
        this.compiledVersion = compiledVersion;
    }

    static CustomItemUseLookupResult unavailable() { return UNAVAILABLE; }

    static CustomItemUseLookupResult unknown() { return UNKNOWN; }

    /**
     * Rejects a null version, so a FOUND result always has one.
     */
    static CustomItemUseLookupResult found(
        final CompiledCustomItemVersion compiledVersion
    ) {
        return new CustomItemUseLookupResult(
            Kind.FOUND,
            Objects.requireNonNull(compiledVersion, "compiledVersion")
        );
    }

    Kind kind() { return kind; }

    /**
     * Empty for UNAVAILABLE and UNKNOWN results.
     */
    Optional<CompiledCustomItemVersion> compiledVersion() {
        return Optional.ofNullable(compiledVersion);
    }

    enum Kind { UNAVAILABLE, UNKNOWN, FOUND }
}
