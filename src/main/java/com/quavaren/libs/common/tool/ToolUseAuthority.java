/*
 * Decides whether a raw tag snapshot belongs to an unrelated item, a valid unexpired tool, or a
 * recognized but invalid one. The checks run in order: presence of any identity key, the Java type
 * of each present identity tag, catalog resolution through ToolIdentityResolver, the type of the
 * expiry tag, and finally expiry against the injected clock. Every failure after the first check
 * yields an invalid decision carrying whatever identity and expiry were established so far.
 */
package com.quavaren.libs.common.tool;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.LongSupplier;

/** Pure Wolf-only authority over raw typed persistent-tag snapshots. */
public final class ToolUseAuthority {

    /**
     * The expiry key is not among these, so an item carrying only an expiry tag counts as
     * unrelated.
     */
    private static final List<String> IDENTITY_KEYS = List.of(
            ToolPersistentTags.TOOL_ID,
            ToolPersistentTags.ABILITY_ID,
            ToolPersistentTags.ABILITY_VERSION,
            ToolPersistentTags.ABILITY_LEVEL,
            ToolPersistentTags.LEGACY_TOOL_TYPE
    );

    private final ToolIdentityResolver identities;
    private final LongSupplier clock;

    public ToolUseAuthority(ToolDefinitionCatalog catalog, LongSupplier clock) {
        this.identities = new ToolIdentityResolver(Objects.requireNonNull(catalog, "catalog"));
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    public ToolUseDecision inspect(Map<String, ?> tags) {
        Objects.requireNonNull(tags, "tags");
        if (IDENTITY_KEYS.stream().noneMatch(tags::containsKey)) {
            return ToolUseDecision.notQuavaRen();
        }
        // Needed because decode turns a mistyped value into null; without this check, a non-String
        // tool-id beside a valid legacy tool-type would look absent and resolve through the legacy
        // path.
        if (!typedWhenPresent(tags, ToolPersistentTags.TOOL_ID, String.class)
                || !typedWhenPresent(tags, ToolPersistentTags.ABILITY_ID, String.class)
                || !typedWhenPresent(tags, ToolPersistentTags.ABILITY_VERSION, Integer.class)
                || !typedWhenPresent(tags, ToolPersistentTags.ABILITY_LEVEL, Integer.class)
                || !typedWhenPresent(tags, ToolPersistentTags.LEGACY_TOOL_TYPE, String.class)) {
            return ToolUseDecision.invalid(Optional.empty(), OptionalLong.empty());
        }

        Optional<ResolvedToolIdentity> identity = identities.resolve(ToolPersistentTags.decode(tags));
        if (identity.isEmpty()) {
            return ToolUseDecision.invalid(Optional.empty(), OptionalLong.empty());
        }

        Object rawExpiry = tags.get(ToolPersistentTags.EXPIRE_TIME);
        // Expiry must be a Long; an Integer or missing expiry is invalid even though the identity
        // resolved.
        if (!tags.containsKey(ToolPersistentTags.EXPIRE_TIME) || !(rawExpiry instanceof Long expiry)) {
            return ToolUseDecision.invalid(identity, OptionalLong.empty());
        }

        final long now;
        try {
            now = clock.getAsLong();
        } catch (RuntimeException | LinkageError failure) {
            return ToolUseDecision.invalid(identity, OptionalLong.of(expiry));
        }
        // Expiry equal to now already counts as expired: with expiry 1000, now 1000 is invalid and
        // now 999 is authorized.
        if (expiry <= now) {
            return ToolUseDecision.invalid(identity, OptionalLong.of(expiry));
        }
        return ToolUseDecision.authorized(identity.orElseThrow(), expiry);
    }

    private boolean typedWhenPresent(Map<String, ?> tags, String key, Class<?> type) {
        // A key mapped to null counts as present and fails isInstance, which makes the snapshot
        // invalid.
        return !tags.containsKey(key) || type.isInstance(tags.get(key));
    }
}
