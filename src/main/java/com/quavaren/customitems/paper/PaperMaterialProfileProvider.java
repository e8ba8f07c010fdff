/*
 * Builds a PaperMaterialProfileSnapshot by reading the item reward catalog, fetching Paper facts
 * for each reward material and turning those facts into a MaterialProfile. snapshot must run on
 * the primary server thread. The reward catalog supplier, the thread check and the facts source
 * are injected; the public constructor wires in Bukkit's thread check, the Paper item reward
 * catalog provider and a facts source backed by Material and item Tags. Missing, mismatched or
 * conflicting facts throw IllegalStateException, so no partial snapshot is returned.
 */
package com.quavaren.customitems.paper;

import com.quavaren.admin.reward.ItemRewardCatalog;
import com.quavaren.admin.reward.ItemRewardMaterialDescriptor;
import com.quavaren.admin.reward.PaperItemRewardCatalogProvider;
import com.quavaren.customitems.ability.ActivationSlot;
import com.quavaren.customitems.ability.MaterialCapability;
import com.quavaren.customitems.material.MaterialProfile;
import com.quavaren.customitems.material.MaterialProfileCatalog;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.inventory.EquipmentSlot;

/** Captures one synchronous Paper material/item-reward universe and classifies it only on the server thread. */
public final class PaperMaterialProfileProvider {
    private final Supplier<ItemRewardCatalog> rewardCatalogs;
    private final BooleanSupplier primaryThread;
    private final MaterialFactsSource factsSource;

    public PaperMaterialProfileProvider() {
        this(defaultRewardCatalogs(), Bukkit::isPrimaryThread, new PaperFactsSource());
    }

    /**
     * The package-private constructor accepts all three dependencies, so a facts source that does
     * not touch Paper can be supplied.
     */
    PaperMaterialProfileProvider(
            final Supplier<ItemRewardCatalog> rewardCatalogs,
            final BooleanSupplier primaryThread,
            final MaterialFactsSource factsSource) {
        this.rewardCatalogs = Objects.requireNonNull(rewardCatalogs, "rewardCatalogs");
        this.primaryThread = Objects.requireNonNull(primaryThread, "primaryThread");
        this.factsSource = Objects.requireNonNull(factsSource, "factsSource");
    }

    public PaperMaterialProfileSnapshot snapshot() {
        // The thread check comes first, so an off-thread caller fails before the reward catalog or
        // any Paper facts are read.
        if (!primaryThread.getAsBoolean()) {
            throw new IllegalStateException("Paper material profiles must be read on the primary server thread");
        }
        final ItemRewardCatalog itemRewards = Objects.requireNonNull(rewardCatalogs.get(), "reward catalog supplier returned null");
        final ArrayList<MaterialProfile> profiles = new ArrayList<>(itemRewards.materials().size());
        for (final ItemRewardMaterialDescriptor descriptor : itemRewards.materials()) {
            // Missing facts for any reward material fail the whole snapshot.
            final RawMaterialFacts facts = factsSource.read(descriptor.material());
            if (facts == null) {
                throw new IllegalStateException("Paper material facts are missing for " + descriptor.material());
            }
            profiles.add(profile(descriptor.material(), facts));
        }
        // The snapshot constructor then checks that the profile names match the reward material
        // names exactly.
        return new PaperMaterialProfileSnapshot(itemRewards, new MaterialProfileCatalog(profiles));
    }

    private static MaterialProfile profile(final String requestedMaterial, final RawMaterialFacts facts) {
        // The facts must name the material that was asked for; a source that answers for a
        // different material fails here.
        if (!requestedMaterial.equals(facts.material())) {
            throw new IllegalStateException("Paper material facts changed identity for " + requestedMaterial);
        }
        // Each matching tag adds one capability. A material in two tags, such as both axe and
        // pickaxe, throws, and a material in no tag gets a profile with neither a capability nor a
        // slot.
        final ArrayList<MaterialCapability> matches = new ArrayList<>(1);
        if (facts.sword()) { matches.add(MaterialCapability.SWORD); }
        if (facts.axe()) { matches.add(MaterialCapability.AXE); }
        if (facts.pickaxe()) { matches.add(MaterialCapability.PICKAXE); }
        if (facts.footArmor()) { matches.add(MaterialCapability.FOOT_ARMOR); }
        if (matches.size() > 1) {
            throw new IllegalStateException("Paper material belongs to overlapping ability tags: " + requestedMaterial);
        }
        if (matches.isEmpty()) {
            return new MaterialProfile(requestedMaterial, Optional.empty(), Optional.empty());
        }
        final MaterialCapability capability = matches.getFirst();
        final ActivationSlot activationSlot;
        final String expectedPaperSlot;
        // expectedPaperSlot is compared with the EquipmentSlot name that Paper reports: a sword,
        // axe or pickaxe must report HAND and foot armor must report FEET, or the tag and the slot
        // disagree.
        switch (capability) {
            case SWORD, AXE, PICKAXE -> {
                activationSlot = ActivationSlot.MAIN_HAND;
                expectedPaperSlot = "HAND";
            }
            case FOOT_ARMOR -> {
                activationSlot = ActivationSlot.FEET;
                expectedPaperSlot = "FEET";
            }
            default -> throw new IllegalStateException("Unsupported material capability " + capability);
        }
        if (!expectedPaperSlot.equals(facts.equipmentSlot())) {
            throw new IllegalStateException("Paper material tag and equipment slot disagree for " + requestedMaterial);
        }
        return new MaterialProfile(
                requestedMaterial,
                Optional.of(capability),
                Optional.of(activationSlot));
    }

    /**
     * The provider is created once, and each get call on the returned supplier takes a new
     * snapshot from it.
     */
    private static Supplier<ItemRewardCatalog> defaultRewardCatalogs() {
        final PaperItemRewardCatalogProvider provider = new PaperItemRewardCatalogProvider();
        return provider::snapshot;
    }

    /** Reads the Paper facts for one exact material. */
    @FunctionalInterface
    interface MaterialFactsSource { RawMaterialFacts read(String exactMaterial); }

    /**
     * Plain facts about one material: its name as Paper reports it, its equipment slot name, and
     * whether it is in each of the four item tags.
     */
    record RawMaterialFacts(
            String material,
            String equipmentSlot,
            boolean sword,
            boolean axe,
            boolean pickaxe,
            boolean footArmor) {
        RawMaterialFacts {
            Objects.requireNonNull(material, "material");
            Objects.requireNonNull(equipmentSlot, "equipmentSlot");
        }
    }

    /**
     * Reads facts from Paper's Material enum and item tags.
     */
    private static final class PaperFactsSource implements MaterialFactsSource {
        @Override public RawMaterialFacts read(final String exactMaterial) {
            final Material material;
            try {
                // Material.valueOf throws for a name that is not an enum constant; that is
                // rethrown as IllegalStateException carrying the name.
                material = Material.valueOf(exactMaterial);
            } catch (final RuntimeException invalidMaterial) {
                throw new IllegalStateException("Fresh item catalog exposed an unknown exact Paper material: " + exactMaterial, invalidMaterial);
            }
            // Failures from Paper while reading the slot or tags, including LinkageError, are
            // wrapped so callers see one exception type.
            try {
                final EquipmentSlot equipmentSlot = material.getEquipmentSlot();
                return new RawMaterialFacts(
                        material.name(),
                        exactEquipmentSlotName(equipmentSlot),
                        Tag.ITEMS_SWORDS.isTagged(material),
                        Tag.ITEMS_AXES.isTagged(material),
                        Tag.ITEMS_PICKAXES.isTagged(material),
                        Tag.ITEMS_FOOT_ARMOR.isTagged(material));
            } catch (final RuntimeException | LinkageError unavailablePaperFacts) {
                throw new IllegalStateException("Paper material capability facts are unavailable for " + exactMaterial, unavailablePaperFacts);
            }
        }

        /**
         * Returns the slot constant's name; HAND and FEET give the two strings that profile
         * compares against.
         */
        private static String exactEquipmentSlotName(final EquipmentSlot equipmentSlot) {
            Objects.requireNonNull(equipmentSlot, "equipmentSlot");
            if (equipmentSlot == EquipmentSlot.HAND) {
                return EquipmentSlot.HAND.name();
            }
            if (equipmentSlot == EquipmentSlot.FEET) {
                return EquipmentSlot.FEET.name();
            }
            return equipmentSlot.name();
        }
    }
}
