/*
 * Pairs one stored custom item version with its compiled material profile and abilities, and
 * checks at construction that they agree. The ID must be canonical, and the profile's material
 * must equal the stored base material. The compiled abilities must carry exactly the same set of
 * ability keys as the stored specs, with each key appearing once. The accessors for version, base
 * and ability specs read through to the stored version, and equality and hashing cover every
 * field.
 */
package com.quavaren.customitems.definition;

import com.quavaren.customitems.ability.AbilityKey;
import com.quavaren.customitems.ability.AbilitySpec;
import com.quavaren.customitems.ability.CompiledAbility;
import com.quavaren.customitems.material.MaterialProfile;
import com.quavaren.rewards.ItemRewardDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class CompiledCustomItemVersion {
    private final String definitionId;
    private final boolean archived;
    private final StoredCustomItemVersion stored;
    private final MaterialProfile materialProfile;
    private final List<CompiledAbility> compiledAbilities;

    CompiledCustomItemVersion(
            String definitionId,
            boolean archived,
            StoredCustomItemVersion stored,
            MaterialProfile materialProfile,
            List<CompiledAbility> compiledAbilities) {
        this.definitionId = CustomItemIds.require(definitionId, "Compiled custom item definition ID");
        // Taken from the owning history; the compiled snapshot checks that it matches that
        // history's flag.
        this.archived = archived;
        this.stored = Objects.requireNonNull(stored, "stored");
        this.materialProfile = Objects.requireNonNull(materialProfile, "materialProfile");
        if (!stored.base().material().equals(materialProfile.material())) {
            throw new CustomItemValidationException(
                    "Compiled material profile does not match the stored base material");
        }
        // The count check comes first, so a compiled list with extra or missing entries fails with
        // a count message before any identities are compared.
        this.compiledAbilities = List.copyOf(Objects.requireNonNull(compiledAbilities, "compiledAbilities"));
        if (stored.abilitySpecs().size() != this.compiledAbilities.size()) {
            throw new CustomItemValidationException(
                    "Compiled ability count does not match the stored ability specs");
        }
        // The key sets expose duplicates by shrinking: specs keyed [x, x] give a set of size 1,
        // which differs from the list size 2, and the check fails.
        Set<AbilityKey> storedKeys = new HashSet<>();
        stored.abilitySpecs().forEach(spec -> storedKeys.add(spec.key()));
        Set<AbilityKey> compiledKeys = new HashSet<>();
        for (var ability : this.compiledAbilities) {
            // A null entry fails here with a null-pointer error rather than a validation error.
            compiledKeys.add(Objects.requireNonNull(ability, "compiled ability").key());
        }
        // Only set equality is checked, so compiled abilities may appear in a different order from
        // the specs: specs [x, y] with compiled [y, x] pass.
        if (storedKeys.size() != stored.abilitySpecs().size()
                || compiledKeys.size() != this.compiledAbilities.size()
                || !storedKeys.equals(compiledKeys)) {
            throw new CustomItemValidationException(
                    "Compiled ability identities do not match the stored ability specs");
        }
    }

    public String definitionId() {
        return definitionId;
    }

    public boolean archived() {
        return archived;
    }

    public StoredCustomItemVersion stored() {
        return stored;
    }

    public int version() {
        return stored.version();
    }

    public ItemRewardDefinition base() {
        return stored.base();
    }

    public List<AbilitySpec> abilitySpecs() {
        return stored.abilitySpecs();
    }

    public MaterialProfile materialProfile() {
        return materialProfile;
    }

    public List<CompiledAbility> compiledAbilities() {
        return compiledAbilities;
    }

    /**
     * List equality on compiledAbilities depends on order, so two versions that are otherwise
     * equal are not equal if their abilities appear in a different order.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompiledCustomItemVersion that
                && archived == that.archived
                && definitionId.equals(that.definitionId)
                && stored.equals(that.stored)
                && materialProfile.equals(that.materialProfile)
                && compiledAbilities.equals(that.compiledAbilities);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                definitionId,
                archived,
                stored,
                materialProfile,
                compiledAbilities);
    }

    @Override
    public String toString() {
        return "CompiledCustomItemVersion["
                + "definitionId="
                + definitionId
                + ", archived="
                + archived
                + ", stored="
                + stored
                + ", materialProfile="
                + materialProfile
                + ", compiledAbilities="
                + compiledAbilities
                + ']';
    }
}
