/*
 * Creates a single spawner item whose block state spawns the definition's entity type, checking at
 * each stage that the type stuck. The block state is staged and verified through
 * SpawnerTypeCommitter and written back into the meta. The meta then gets a name and lore and is
 * set on the stack, and the stack's meta is re-read for a final check. Any failed step throws
 * IllegalArgumentException instead of returning a mistyped item.
 */
package com.quavaren.rewards;

import com.quavaren.shop.SpawnerTypeCommitter;
import com.quavaren.utils.ColorUtil;

import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.spawner.SpawnerEntry;
import org.bukkit.entity.EntitySnapshot;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** Builds typed spawner item stacks and verifies that the entity type survives each commit. */
public final class TypedSpawnerItemFactory {
    private TypedSpawnerItemFactory() {
    }

    public static ItemStack build(SpawnerRewardDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        return buildValidated(definition, definition.displayName());
    }

    public static ItemStack build(EntityType entityType, String displayName) {
        // The record constructor validates the entity type before any item is made, and the rule
        // becomes FULL_LIGHT.
        return buildValidated(new SpawnerRewardDefinition(entityType), displayName);
    }

    private static ItemStack buildValidated(SpawnerRewardDefinition validated, String displayName) {
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Spawner display name cannot be blank");
        }
        ItemStack stack = new ItemStack(Material.SPAWNER);
        ItemMeta meta = stack.getItemMeta();
        if (!(meta instanceof BlockStateMeta blockMeta) || !(blockMeta.getBlockState() instanceof CreatureSpawner spawner)) {
            throw new IllegalArgumentException("This server does not expose typed spawner item metadata");
        }
        // The four lambdas stage the entry on the spawner, check that spawner, store it back into
        // the meta, and check the state read back from the meta. A false result aborts the build.
        boolean staged = SpawnerTypeCommitter.applyAndVerify(
            validated,
            next -> stage(spawner, next),
            () -> matches(spawner, validated) ? validated : null,
            () -> blockMeta.setBlockState(spawner),
            () -> {
                // Re-reads the state from the meta, so the check sees what setBlockState stored
                // and not the local spawner object.
                BlockState committedState = blockMeta.getBlockState();
                return committedState instanceof CreatureSpawner committed
                    && matches(committed, validated) ? validated : null;
            }
        );
        if (!staged) {
            throw new IllegalArgumentException("Server rejected the staged spawner entity type");
        }
        blockMeta.setDisplayName(ColorUtil.translate("&f&l" + displayName));
        blockMeta.setLore(List.of(ColorUtil.translate(
            "&7Spawns: &e" + validated.entityType().name().replace('_', ' ')
        )));
        // setItemMeta reports false when the stack cannot take this meta.
        if (!stack.setItemMeta(blockMeta)) {
            throw new IllegalArgumentException("Server rejected typed spawner item metadata");
        }
        // The stack's meta is read fresh, so this check covers what the finished stack actually
        // holds.
        boolean finalized = SpawnerTypeCommitter.matches(validated, () -> {
            ItemMeta current = stack.getItemMeta();
            return current instanceof BlockStateMeta currentMeta
                && currentMeta.getBlockState() instanceof CreatureSpawner currentSpawner
                && matches(currentSpawner, validated)
                ? validated
                : null;
        });
        if (!finalized) {
            throw new IllegalArgumentException("Final spawner item did not retain its entity type");
        }
        return stack;
    }

    private static void stage(CreatureSpawner spawner, SpawnerRewardDefinition definition) {
        String key = definition.entityType().getKey().toString();
        EntitySnapshot snapshot = Bukkit.getEntityFactory()
            .createEntitySnapshot("{id:\"" + key + "\"}");
        // A single entry with spawn weight 1 and the rule's light bounds.
        spawner.setSpawnedEntity(new SpawnerEntry(
            snapshot,
            1,
            definition.spawnRule().toBukkitRule()
        ));
    }

    private static boolean matches(CreatureSpawner spawner, SpawnerRewardDefinition definition) {
        // Compares only the entity type; the spawn rule is not checked.
        return spawner.getSpawnedType() == definition.entityType();
    }
}
