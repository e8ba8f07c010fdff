/*
 * inspect reads an item's facts once and offers the custom manifest facts to
 * CustomItemAuthorityClassifier. Only when that answers NOT_QUAVAREN does it fall back to the
 * legacy checks: tags, expiry, ore types, physical stack, then the clock. Failures from the facts
 * reader, classifier, tag decoding or clock turn into indeterminate decisions instead of
 * exceptions. Each inspection uses a fresh snapshot lookup, so the custom item snapshot is fetched
 * at most once per inspect call.
 */
package com.quavaren.customitems.runtime;

import com.quavaren.customitems.definition.CompiledCustomItemSnapshot;
import com.quavaren.customitems.definition.CustomItemRegistry;
import com.quavaren.tools.ResolvedToolIdentity;
import com.quavaren.tools.ToolAbilityId;
import com.quavaren.tools.ToolDefinition;
import com.quavaren.tools.ToolDefinitionCatalog;
import com.quavaren.tools.ToolIdentityResolver;
import com.quavaren.tools.ToolPersistentTags;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Classifies one item as an authorized custom or legacy Wolf-Loot item,
 * an invalid Wolf-Loot item, an ordinary item, or indeterminate.
 */
public final class QuavaRenItemAuthority {

    private final QuavaRenItemFactsReader factsReader;

    /**
     * Yields the current custom item snapshot, or empty when no registry is attached; the public
     * constructors without a registry pass Optional::empty.
     */
    private final Supplier<Optional<CompiledCustomItemSnapshot>> customSnapshots;

    /**
     * Compared with legacy expiry values; the plugin-only and plugin-plus-registry constructors
     * use System.currentTimeMillis.
     */
    private final LongSupplier clock;

    /**
     * Built once per authority from the standard tool catalog and reused by every legacy
     * inspection.
     */
    private final ToolIdentityResolver legacyIdentities =
        new ToolIdentityResolver(ToolDefinitionCatalog.standard());

    /**
     * With no registry, the lookup handed to the classifier always answers unavailable.
     */
    public QuavaRenItemAuthority(final Plugin plugin) {
        this(
            new PaperQuavaRenItemFactsReader(new QuavaRenItemKeys(plugin)),
            Optional::empty,
            System::currentTimeMillis
        );
    }

    public QuavaRenItemAuthority(
        final Plugin plugin,
        final CustomItemRegistry customItems
    ) {
        this(
            new PaperQuavaRenItemFactsReader(new QuavaRenItemKeys(plugin)),
            Objects.requireNonNull(customItems, "customItems")::snapshot,
            System::currentTimeMillis
        );
    }

    public QuavaRenItemAuthority(
        final Plugin plugin,
        final LongSupplier clock
    ) {
        this(
            new PaperQuavaRenItemFactsReader(new QuavaRenItemKeys(plugin)),
            Optional::empty,
            clock
        );
    }

    QuavaRenItemAuthority(
        final Plugin plugin,
        final CustomItemRegistry customItems,
        final LongSupplier clock
    ) {
        this(
            new PaperQuavaRenItemFactsReader(new QuavaRenItemKeys(plugin)),
            Objects.requireNonNull(customItems, "customItems")::snapshot,
            clock
        );
    }

    /**
     * Every other constructor delegates here, and null arguments throw at construction.
     */
    QuavaRenItemAuthority(
        final QuavaRenItemFactsReader factsReader,
        final Supplier<Optional<CompiledCustomItemSnapshot>> customSnapshots,
        final LongSupplier clock
    ) {
        this.factsReader =
            Objects.requireNonNull(factsReader, "factsReader");
        this.customSnapshots =
            Objects.requireNonNull(customSnapshots, "customSnapshots");
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    public QuavaRenItemDecision inspect(final ItemStack item) {
        // A null item is treated as ordinary, not indeterminate.
        if (item == null) return QuavaRenItemDecision.notQuavaRen();
        final QuavaRenItemFacts facts;
        try {
            facts = Objects.requireNonNull(
                factsReader.read(item),
                "facts reader returned null"
            );
        } catch (final RuntimeException | LinkageError unavailable) {
            return QuavaRenItemDecision.indeterminate();
        }

        final CustomItemAuthorityDecision custom;
        try {
            // A new lookup per call ties the lazily fetched snapshot to this one inspection.
            custom = new CustomItemAuthorityClassifier(
                new LazySnapshotLookup(customSnapshots),
                clock
            ).classify(facts.customFacts());
        } catch (final RuntimeException | LinkageError unavailable) {
            return QuavaRenItemDecision.indeterminate();
        }

        return switch (custom.status()) {
            // Relies on an AUTHORIZED decision carrying its version and on the expiry fact then
            // holding an exact value.
            case AUTHORIZED ->
                QuavaRenItemDecision.authorizedCustom(
                    custom.authorizedVersion().orElseThrow(),
                    facts.expiry().value().orElseThrow()
                );
            case INVALID_QUAVAREN -> QuavaRenItemDecision.invalidQuavaRen();
            case INDETERMINATE -> QuavaRenItemDecision.indeterminate();
            // Only a NOT_QUAVAREN answer lets legacy tags decide, so an invalid or indeterminate
            // custom manifest is never overridden by legacy keys.
            case NOT_QUAVAREN -> inspectLegacyOrOrdinary(facts);
        };
    }

    private QuavaRenItemDecision inspectLegacyOrOrdinary(
        final QuavaRenItemFacts facts
    ) {
        // Kinds other than these three go on to decoding; wrong-typed or malformed legacy values
        // make the item invalid.
        switch (facts.legacy().kind()) {
            case ABSENT -> { return QuavaRenItemDecision.notQuavaRen(); }
            case WRONG_TYPE, MALFORMED -> {
                return QuavaRenItemDecision.invalidQuavaRen();
            }
            case READ_FAILURE -> { return QuavaRenItemDecision.indeterminate(); }
            default -> {}
        }

        final Optional<ResolvedToolIdentity> resolved;
        try {
            resolved = legacyIdentities.resolve(
                ToolPersistentTags.decode(facts.legacy().tags())
            );
        } catch (final RuntimeException | LinkageError unavailable) {
            return QuavaRenItemDecision.indeterminate();
        }
        // Tags that decode but match no catalog tool make the item invalid.
        if (resolved.isEmpty()) return QuavaRenItemDecision.invalidQuavaRen();
        final ResolvedToolIdentity identity = resolved.orElseThrow();

        final CustomItemIdentityFacts.ExpiryFact expiryFact = facts.expiry();
        // From here on the tool is known, so invalid results carry its identity; a missing or
        // wrong-typed expiry gives no expiry value.
        switch (expiryFact.kind()) {
            case ABSENT, WRONG_TYPE -> {
                return QuavaRenItemDecision.invalidLegacy(
                    identity,
                    OptionalLong.empty()
                );
            }
            case READ_FAILURE -> {
                return QuavaRenItemDecision.indeterminate();
            }
            default -> {}
        }
        final long expiry = expiryFact.value().orElseThrow();

        // An absent ore-types key passes, while a string one is allowed only on a tool whose
        // ability is AREA_MINE.
        switch (facts.oreTypes().kind()) {
            case WRONG_TYPE -> {
                return QuavaRenItemDecision.invalidLegacy(
                    identity,
                    OptionalLong.of(expiry)
                );
            }
            case READ_FAILURE -> {
                return QuavaRenItemDecision.indeterminate();
            }
            case STRING -> {
                if (identity.definition().ability().orElse(null)
                        != ToolAbilityId.AREA_MINE) {
                    return QuavaRenItemDecision.invalidLegacy(
                        identity,
                        OptionalLong.of(expiry)
                    );
                }
            }
            default -> {}
        }

        final CustomItemIdentityFacts.PhysicalFact physical =
            facts.physical();
        // Legacy keys were present, so the physical read was attempted, and READ_FAILURE here
        // means that read failed.
        if (physical.kind()
                == CustomItemIdentityFacts.PhysicalKind.READ_FAILURE) {
            return QuavaRenItemDecision.indeterminate();
        }
        final ToolDefinition definition = identity.definition();
        // A legacy tool must be one item of the definition's material whose own and native maximum
        // stack sizes are both 1; an amount of 2 is invalid.
        if (!definition.material().name().equals(physical.material())
                || physical.amount() != 1
                || physical.actualMaxStack() != 1
                || physical.nativeMaxStack() != 1) {
            return QuavaRenItemDecision.invalidLegacy(
                identity,
                OptionalLong.of(expiry)
            );
        }
        // The clock is read last, only after every stored fact has passed.
        final long now;
        try {
            now = clock.getAsLong();
        } catch (final RuntimeException | LinkageError unavailable) {
            return QuavaRenItemDecision.indeterminate();
        }
        // Expiry equal to now already counts as expired: expiry 1000 at now 1000 is invalid, but
        // at now 999 it is authorized.
        if (expiry <= now) {
            return QuavaRenItemDecision.invalidLegacy(
                identity,
                OptionalLong.of(expiry)
            );
        }

        return QuavaRenItemDecision.authorizedLegacy(identity, expiry);
    }

    /**
     * Fetches the custom item snapshot at most once, on the first lookup.
     */
    private static final class LazySnapshotLookup
            implements CustomItemUseLookup {

        private final Supplier<Optional<CompiledCustomItemSnapshot>> snapshots;

        private boolean captured;

        private Optional<CompiledCustomItemSnapshot> snapshot;

        private LazySnapshotLookup(
            final Supplier<Optional<CompiledCustomItemSnapshot>> snapshots
        ) {
            this.snapshots = Objects.requireNonNull(snapshots, "snapshots");
        }

        @Override
        public CustomItemUseLookupResult findForUse(
            final String definitionId,
            final int version
        ) {
            // A supplier returning null throws here and leaves captured false, so a later call
            // would ask the supplier again.
            if (!captured) {
                snapshot = Objects.requireNonNull(
                    snapshots.get(),
                    "custom snapshot supplier returned null"
                );
                captured = true;
            }
            // An empty snapshot is reported as unavailable; otherwise the snapshot's own lookup
            // yields found or unknown.
            if (snapshot.isEmpty()) {
                return CustomItemUseLookupResult.unavailable();
            }
            return snapshot.orElseThrow()
                .findForUse(definitionId, version)
                .map(CustomItemUseLookupResult::found)
                .orElseGet(CustomItemUseLookupResult::unknown);
        }
    }
}
