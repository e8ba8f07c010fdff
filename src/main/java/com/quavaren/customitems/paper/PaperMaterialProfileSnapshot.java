/*
 * Pairs an item reward catalog with a material profile catalog and rejects the pair unless both
 * name exactly the same set of materials.
 */
package com.quavaren.customitems.paper;

import com.quavaren.admin.reward.ItemRewardCatalog;
import com.quavaren.admin.reward.ItemRewardMaterialDescriptor;
import com.quavaren.customitems.material.MaterialProfile;
import com.quavaren.customitems.material.MaterialProfileCatalog;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/** One coherent Paper snapshot of item materials and their ability-capability profiles. */
public record PaperMaterialProfileSnapshot(
        ItemRewardCatalog itemRewardCatalog,
        MaterialProfileCatalog materialProfiles) {
    public PaperMaterialProfileSnapshot {
        itemRewardCatalog = Objects.requireNonNull(itemRewardCatalog, "itemRewardCatalog");
        materialProfiles = Objects.requireNonNull(materialProfiles, "materialProfiles");
        // Reward names are gathered into a set, so a name repeated in the reward catalog counts
        // once, and Set equality ignores order.
        final LinkedHashSet<String> rewardMaterials = new LinkedHashSet<>();
        for (final ItemRewardMaterialDescriptor descriptor : itemRewardCatalog.materials()) {
            rewardMaterials.add(descriptor.material());
        }
        final Set<String> profileMaterials = materialProfiles.profiles().stream()
                .map(profile -> profile.material())
                .collect(Collectors.toUnmodifiableSet());
        // For example, rewards STONE and IRON_SWORD with only a STONE profile fail, and so does a
        // profile whose material has no reward.
        if (!rewardMaterials.equals(profileMaterials)) {
            throw new IllegalArgumentException("Item reward materials and material profiles must have an exact bijection");
        }
    }
}
