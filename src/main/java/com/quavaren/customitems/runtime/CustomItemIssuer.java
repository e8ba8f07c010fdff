/*
 * Issues one custom item stack. `issue` first checks the thread and the expiry range, then looks
 * up the exact definition version and works out an absolute expiry from one clock reading. It
 * builds the stack from the definition's base reward fields, checks its physical shape, and
 * requires that the stack carry no persistent data yet. It then writes the encoded manifest and
 * the expiry tag, reads them back, and rechecks the physical shape. Finally it asks the post
 * inspector to authorize the stack at that same instant and looks the definition up again to
 * confirm it did not change. Any failed check or thrown runtime or linkage error gives null rather
 * than a partial item.
 */
package com.quavaren.customitems.runtime;

import com.quavaren.customitems.definition.CompiledCustomItemVersion;
import com.quavaren.customitems.definition.CustomItemRegistry;
import com.quavaren.rewards.ItemRewardCodec;

import io.papermc.paper.persistence.PersistentDataContainerView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/// Issues exact custom item stacks tagged with a custom manifest and expiry.
public final class CustomItemIssuer {
    /**
     * The expiry window runs from 1 to 3650 days. It is multiplied by MILLIS_PER_DAY, so the
     * longest duration is 3650 × 86,400,000 = 315,360,000,000 ms.
     */
    private static final int MIN_EXPIRY_DAYS = 1;
    private static final int MAX_EXPIRY_DAYS = 3650;
    private static final long MILLIS_PER_DAY = 86_400_000L;

    private final QuavaRenItemKeys keys;
    private final IssueLookup lookup;
    /**
     * `issue` refuses to run unless this supplier reports the server's primary thread.
     */
    private final BooleanSupplier primaryThread;
    private final LongSupplier clock;
    private final StackBuilder builder;
    private final PhysicalValidator physicalValidator;
    private final PostInspector postInspector;

    /// Creates the Paper-facing issuer using Bukkit and delegated QuavaRen integration.
    public CustomItemIssuer(Plugin plugin, CustomItemRegistry customItems) {
        // The post inspector builds a fresh QuavaRenItemAuthority whose clock is fixed at the
        // captured issue time, so the authorization sees the same "now" that was used to compute
        // the expiry.
        this(
                new QuavaRenItemKeys(Objects.requireNonNull(plugin, "plugin")),
                Objects.requireNonNull(customItems, "customItems")::findForIssue,
                Bukkit::isPrimaryThread,
                System::currentTimeMillis,
                ItemRewardCodec::build,
                CustomItemIssuer::paperPhysicalMatches,
                (item, capturedNow) -> new QuavaRenItemAuthority(
                        plugin,
                        customItems,
                        () -> capturedNow).inspect(item));
    }

    /**
     * All seven collaborators are required non-null; this constructor lets the thread check,
     * clock, builder, validator and inspector be replaced.
     */
    CustomItemIssuer(
            QuavaRenItemKeys keys,
            IssueLookup lookup,
            BooleanSupplier primaryThread,
            LongSupplier clock,
            StackBuilder builder,
            PhysicalValidator physicalValidator,
            PostInspector postInspector) {
        this.keys = Objects.requireNonNull(keys, "keys");
        this.lookup = Objects.requireNonNull(lookup, "lookup");
        this.primaryThread = Objects.requireNonNull(primaryThread, "primaryThread");
        this.clock = Objects.requireNonNull(clock, "clock");
        this.builder = Objects.requireNonNull(builder, "builder");
        this.physicalValidator = Objects.requireNonNull(physicalValidator, "physicalValidator");
        this.postInspector = Objects.requireNonNull(postInspector, "postInspector");
    }

    /// Builds and authorizes one exact custom item version.
    ///
    /// Returns null off the primary thread, for an expiry outside 1-3650 days,
    /// for a missing or changed definition, or when any build, tagging, or
    /// post-issue authorization check fails.
    public ItemStack issue(String exactDefinitionId, int exactVersion, int expiryDays) {
        // ArithmeticException from the exact math, IllegalArgumentException from Material.valueOf,
        // and any other RuntimeException or LinkageError all land in the catch below and give
        // null.
        try {
            if (!primaryThread.getAsBoolean()
                    || expiryDays < MIN_EXPIRY_DAYS
                    || expiryDays > MAX_EXPIRY_DAYS) {
                return null;
            }
            CompiledCustomItemVersion captured = lookup.findForIssue(
                    exactDefinitionId,
                    exactVersion).orElse(null);
            if (captured == null) {
                return null;
            }
            // The clock is read once, and that value is used both for the expiry and for the
            // post-issue inspection. For example, with now = 1,000,000 and 7 days, the duration is
            // 604,800,000 and expiresAt is 605,800,000.
            long now = clock.getAsLong();
            long duration = Math.multiplyExact(expiryDays, MILLIS_PER_DAY);
            long expiresAt = Math.addExact(now, duration);
            if (expiresAt <= now) {
                return null;
            }

            // The stack is rebuilt from the captured version's base through the reward codec, so
            // it has the definition's material before any tags are added.
            Map<String, Object> rewardFields = ItemRewardCodec.toRewardFields(captured.base());
            ItemStack item = builder.build(rewardFields);
            // The stack must already match physically and carry no persistent data; otherwise
            // stray tags could sit next to the two that are about to be written.
            if (!physicalValidator.matches(item, captured) || !deliveredPdcIsEmpty(item)) {
                return null;
            }

            ItemMeta metadata = item.getItemMeta();
            if (metadata == null) {
                return null;
            }
            // The editable container from the metadata must also be empty, which repeats the
            // earlier check on the copy that will actually be written.
            PersistentDataContainer editable = metadata.getPersistentDataContainer();
            if (editable == null || !editable.isEmpty()) {
                return null;
            }
            // The manifest is encoded from the captured version, so the tag reflects exactly the
            // definition that was looked up.
            byte[] manifest = CustomItemManifestCodec.encode(
                    TrustedCustomItemManifestAdapter.from(captured));
            editable.set(keys.customManifest(), PersistentDataType.BYTE_ARRAY, manifest);
            editable.set(keys.expiry(), PersistentDataType.LONG, expiresAt);
            // The tags are read back from the stack itself, not from the metadata copy. This
            // confirms that applying the meta produced exactly the expected keys and values and
            // kept the physical shape.
            if (!item.setItemMeta(metadata)
                    || !publishedTagsMatch(item, manifest, expiresAt)
                    || !physicalValidator.matches(item, captured)) {
                return null;
            }

            QuavaRenItemDecision decision = postInspector.inspect(item, now);
            // The inspector has to authorize the stack, report the same expiry that was written,
            // and resolve to a version equal to the captured one; anything else drops the item.
            if (decision == null
                    || decision.status() != QuavaRenItemDecision.Status.AUTHORIZED
                    || decision.expiresAtMillis().isEmpty()
                    || decision.expiresAtMillis().getAsLong() != expiresAt
                    || decision.customItemVersion().filter(captured::equals).isEmpty()) {
                return null;
            }
            // A second lookup confirms the definition version is still issuable and unchanged
            // after all the work above; if it is gone or differs, null is returned.
            return lookup.findForIssue(exactDefinitionId, exactVersion)
                    .filter(captured::equals)
                    .map(ignored -> item)
                    .orElse(null);
        } catch (RuntimeException | LinkageError unavailable) {
            return null;
        }
    }

    /**
     * Both the material's own max stack and the stack's effective max stack must be 1, along with
     * an amount of 1. An unknown material name makes `valueOf` throw, which `issue` turns into
     * null.
     */
    private static boolean paperPhysicalMatches(ItemStack item, CompiledCustomItemVersion captured) {
        return item != null
                && item.getType() == Material.valueOf(captured.base().material())
                && item.getAmount() == 1
                && item.getType().getMaxStackSize() == 1
                && item.getMaxStackSize() == 1;
    }

    private static boolean deliveredPdcIsEmpty(ItemStack item) {
        PersistentDataContainerView delivered = item.getPersistentDataContainer();
        return delivered != null && delivered.isEmpty();
    }

    private boolean publishedTagsMatch(
            ItemStack item,
            byte[] expectedManifest,
            long expectedExpiry) {
        PersistentDataContainerView delivered = item.getPersistentDataContainer();
        if (delivered == null) {
            return false;
        }
        // Only keys in the issuer's namespace are collected, so data under other namespaces does
        // not affect this check.
        Set<NamespacedKey> quavaRenKeys = new LinkedHashSet<>();
        for (NamespacedKey key : delivered.getKeys()) {
            if (keys.namespace().equals(key.getNamespace())) {
                quavaRenKeys.add(key);
            }
        }
        // Set equality ignores order but requires exactly these two keys. Any extra key in the
        // namespace, or a missing one, fails.
        if (!quavaRenKeys.equals(Set.of(keys.customManifest(), keys.expiry()))) {
            return false;
        }
        if (!delivered.has(keys.customManifest(), PersistentDataType.BYTE_ARRAY)
                || !delivered.has(keys.expiry(), PersistentDataType.LONG)) {
            return false;
        }
        byte[] actualManifest = delivered.get(keys.customManifest(), PersistentDataType.BYTE_ARRAY);
        // The expected expiry is boxed for the comparison, so a null read-back value fails the
        // match.
        Long actualExpiry = delivered.get(keys.expiry(), PersistentDataType.LONG);
        return actualManifest != null
                && Arrays.equals(expectedManifest, actualManifest)
                && Objects.equals(expectedExpiry, actualExpiry);
    }

    /**
     * These interfaces are the replaceable steps `issue` runs in order: lookup, build, physical
     * check, and post-issue inspection.
     */
    @FunctionalInterface
    interface IssueLookup {
        /// Finds the exact definition version that may be issued.
        Optional<CompiledCustomItemVersion> findForIssue(String definitionId, int version);
    }

    @FunctionalInterface
    interface StackBuilder {
        ItemStack build(Map<String, ?> rewardFields);
    }

    @FunctionalInterface
    interface PhysicalValidator {
        boolean matches(ItemStack item, CompiledCustomItemVersion captured);
    }

    @FunctionalInterface
    interface PostInspector {
        QuavaRenItemDecision inspect(ItemStack item, long capturedNow);
    }
}
