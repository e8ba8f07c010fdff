/*
 * Bukkit listener that runs tool abilities on block breaks, direct melee hits and fall damage.
 * Each handler inspects the item in the relevant slot through ToolManager. For the block and melee
 * handlers, the item must be AUTHORIZED, and compiled custom abilities chosen by trigger and slot
 * take precedence over the single ability named by a legacy tool identity, whose numbers come from
 * the plugin config. Before each step, these handlers recheck that the same authorized stack is
 * still in the main hand, and they stop once it is not. Cooldowns are tracked per player and
 * ability key and are dropped when the player quits.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.customitems.ability.AbilityTrigger;
import com.quavaren.customitems.ability.ActivationSlot;
import com.quavaren.customitems.ability.AreaMine;
import com.quavaren.customitems.ability.CompiledAbility;
import com.quavaren.customitems.ability.Gravity;
import com.quavaren.customitems.ability.Lightning;
import com.quavaren.customitems.ability.Sweep;
import com.quavaren.customitems.ability.TreeFeller;
import com.quavaren.customitems.runtime.CustomItemActivationSelector;
import com.quavaren.customitems.runtime.GravityDamageReduction;
import com.quavaren.customitems.runtime.QuavaRenItemDecision;
import com.quavaren.managers.ToolManager;
import com.quavaren.tools.AbilityCooldowns;
import com.quavaren.tools.AbilityReentryGuard;
import com.quavaren.tools.BlockOffset;
import com.quavaren.tools.BoundedTraversal;
import com.quavaren.tools.BukkitLogClassifier;
import com.quavaren.tools.MiningPlane;
import com.quavaren.tools.NativeSecondaryBlockBreaker;
import com.quavaren.tools.PlaneOrientation;
import com.quavaren.tools.RawToolAbilitySettings;
import com.quavaren.tools.ResolvedToolIdentity;
import com.quavaren.tools.RewardOreSelection;
import com.quavaren.tools.SweepTargetSelector;
import com.quavaren.tools.ToolAbilityId;
import com.quavaren.tools.ToolAbilitySettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public final class ToolAbilityListener implements Listener {

    /**
     * Fallback set used when the tool has no meta or no encoded ore-type string, and also passed
     * as the base set when such a string is decoded.
     */
    private static final Set<Material> DEFAULT_MINEABLE_TYPES = EnumSet.of(Material.COAL_ORE,
            Material.DEEPSLATE_COAL_ORE, Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE, Material.GOLD_ORE,
            Material.DEEPSLATE_GOLD_ORE, Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
            Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE, Material.LAPIS_ORE,
            Material.DEEPSLATE_LAPIS_ORE, Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
            Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE, Material.NETHER_GOLD_ORE,
            Material.NETHER_QUARTZ_ORE, Material.ANCIENT_DEBRIS, Material.STONE,
            Material.DEEPSLATE, Material.NETHERRACK, Material.ANDESITE, Material.DIORITE,
            Material.GRANITE, Material.TUFF, Material.CALCITE, Material.BASALT);

    private final QuavaRenPlugin plugin;
    private final ToolManager toolManager;
    private final BukkitLogClassifier logClassifier = new BukkitLogClassifier();
    private final NativeSecondaryBlockBreaker secondaryBlockBreaker = new NativeSecondaryBlockBreaker();
    /**
     * Cooldowns read wall-clock milliseconds and are keyed by player UUID and ability key.
     */
    private final AbilityCooldowns cooldowns = new AbilityCooldowns(System::currentTimeMillis);
    private final AbilityReentryGuard blockReentry = new AbilityReentryGuard();
    private final AbilityReentryGuard combatReentry = new AbilityReentryGuard();
    /**
     * Picks the compiled abilities that apply to a given trigger and equipment slot from an item
     * decision.
     */
    private final CustomItemActivationSelector customActivations = new CustomItemActivationSelector();

    public ToolAbilityListener(QuavaRenPlugin plugin) {
        this.plugin = plugin;
        this.toolManager = plugin.getToolManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.isCancelled()) {
            return;
        }
        // Block handling goes through its own guard, separate from combat handling; the inner
        // method checks cancellation again because it runs inside the guard.
        blockReentry.runGuarded(() -> handleBlockBreak(event));
    }

    private void handleBlockBreak(BlockBreakEvent event) {
        if (event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();
        QuavaRenItemDecision decision = toolManager.inspectQuavaRenItem(tool);
        if (decision.status() != QuavaRenItemDecision.Status.AUTHORIZED) {
            return;
        }
        // Evaluated again before each step, so the ability stops once the main-hand stack no
        // longer equals this captured stack or no longer inspects as AUTHORIZED.
        BooleanSupplier authorityCurrent = () -> stillAuthorizedMainHand(player, tool);
        List<CompiledAbility> custom = customActivations.select(
                decision, AbilityTrigger.BLOCK_BREAK, ActivationSlot.MAIN_HAND);
        // When any custom ability is selected, the legacy identity's ability is never run for this
        // break.
        if (!custom.isEmpty()) {
            for (CompiledAbility ability : custom) {
                if (!authorityCurrent.getAsBoolean()) {
                    return;
                }
                // Custom abilities of other types do nothing on this trigger.
                if (ability instanceof AreaMine area) {
                    minePlane(event.getBlock(), player, tool, area.size(), area.maxBlocks(), authorityCurrent);
                } else if (ability instanceof TreeFeller feller) {
                    fellTree(event.getBlock(), player, feller.maxBlocks(), authorityCurrent);
                }
            }
            return;
        }
        // Legacy path: the definition names at most one ability; area size comes from
        // abilityLevel, and block caps come from the config.
        ResolvedToolIdentity identity = decision.legacyIdentity().orElse(null);
        if (identity == null || identity.definition().ability().isEmpty()) {
            return;
        }
        ToolAbilitySettings settings = currentSettings();
        // The combat abilities match no case here, so they do nothing on a block break.
        switch (identity.definition().ability().orElseThrow()) {
            case AREA_MINE -> minePlane(event.getBlock(), player, tool,
                    identity.definition().abilityLevel(), settings.areaMineMaxBlocks(), authorityCurrent);
            case TREE_FELLER -> fellTree(event.getBlock(), player, settings.treeFellerMaxBlocks(), authorityCurrent);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (event.isCancelled()) {
            return;
        }
        combatReentry.runGuarded(() -> handleEntityDamage(event));
    }

    private void handleEntityDamage(EntityDamageByEntityEvent event) {
        // Only a direct player melee hit (ENTITY_ATTACK) on a valid, not-dead living entity
        // qualifies; other causes and damagers return early.
        if (event.isCancelled() || event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK
                || !(event.getDamager() instanceof Player player)
                || !(event.getEntity() instanceof LivingEntity primaryTarget)
                || !primaryTarget.isValid() || primaryTarget.isDead()) {
            return;
        }
        ItemStack tool = player.getInventory().getItemInMainHand();
        QuavaRenItemDecision decision = toolManager.inspectQuavaRenItem(tool);
        if (decision.status() != QuavaRenItemDecision.Status.AUTHORIZED) {
            return;
        }
        BooleanSupplier authorityCurrent = () -> stillAuthorizedMainHand(player, tool);
        List<CompiledAbility> custom = customActivations.select(
                decision, AbilityTrigger.DIRECT_MELEE_HIT, ActivationSlot.MAIN_HAND);
        if (!custom.isEmpty()) {
            for (CompiledAbility ability : custom) {
                if (!authorityCurrent.getAsBoolean()) {
                    return;
                }
                // The cooldown is handed over as a supplier, so sweep only spends it after finding
                // targets and confirming authority.
                if (ability instanceof Sweep sweep) {
                    sweep(player, primaryTarget, sweep.radius().doubleValue(), sweep.damage().doubleValue(),
                            sweep.maxTargets(), () -> cooldowns.tryAcquire(
                                    player.getUniqueId(), sweep.key(), cooldownMillis(sweep.cooldownSeconds())),
                            authorityCurrent);
                } else if (ability instanceof Lightning lightning) {
                    strikeLightning(event, player, primaryTarget, lightning, authorityCurrent);
                }
            }
            return;
        }
        ResolvedToolIdentity identity = decision.legacyIdentity().orElse(null);
        if (identity == null || identity.definition().ability().isEmpty()) {
            return;
        }
        ToolAbilitySettings settings = currentSettings();
        // The block abilities match no case here, so they do nothing on a hit.
        switch (identity.definition().ability().orElseThrow()) {
            case LIGHTNING_STRIKE ->
                    strikeLightning(event, player, primaryTarget, settings, authorityCurrent);
            case SWEEP -> sweep(player, primaryTarget, settings, authorityCurrent);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {
        if (event.isCancelled()
                ||
                event.getCause() != EntityDamageEvent.DamageCause.FALL
                || !(event.getEntity() instanceof Player player)) {
            return;
        }
        // The boots slot is inspected, and the selector decides which FALL_DAMAGE abilities apply
        // from that decision.
        ItemStack boots = player.getInventory().getItem(EquipmentSlot.FEET);
        QuavaRenItemDecision decision = toolManager.inspectQuavaRenItem(boots);
        List<CompiledAbility> custom = customActivations.select(
                decision, AbilityTrigger.FALL_DAMAGE, ActivationSlot.FEET);
        double damage = event.getDamage();
        // Reductions chain: each Gravity ability works on the damage already reduced by earlier
        // ones, and the event is only updated when the value actually changes.
        for (CompiledAbility ability : custom) {
            if (ability instanceof Gravity gravity) {
                double reduced = GravityDamageReduction.apply(damage, gravity);
                if (Double.compare(reduced, damage) != 0) {
                    event.setDamage(reduced);
                    damage = reduced;
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removes the leaving player's cooldown state.
        cooldowns.clear(event.getPlayer().getUniqueId());
    }

    /**
     * Legacy variant: the cooldown key is the fixed LIGHTNING_STRIKE id, and both timing and bonus
     * come from config. Authority is checked first, so a failed check never spends the cooldown.
     */
    private void strikeLightning(EntityDamageByEntityEvent event, Player player, LivingEntity primaryTarget,
                                 ToolAbilitySettings settings, BooleanSupplier authorityCurrent) {
        if (!authorityCurrent.getAsBoolean() || !cooldowns.tryAcquire(player.getUniqueId(),
                ToolAbilityId.LIGHTNING_STRIKE, settings.lightningCooldownMillis())) {
            return;
        }
        applyLightning(event, primaryTarget, settings.lightningBonusDamage());
    }

    /**
     * Custom variant: the cooldown is keyed by the ability's own key, with its seconds converted
     * to milliseconds.
     */
    private void strikeLightning(EntityDamageByEntityEvent event, Player player, LivingEntity primaryTarget,
                                 Lightning lightning, BooleanSupplier authorityCurrent) {
        if (!authorityCurrent.getAsBoolean() || !cooldowns.tryAcquire(
                player.getUniqueId(), lightning.key(), cooldownMillis(lightning.cooldownSeconds()))) {
            return;
        }
        applyLightning(event, primaryTarget, lightning.bonusDamage().doubleValue());
    }

    /**
     * The bonus is added to this hit's damage; strikeLightningEffect is visual only, so the bolt
     * itself deals no damage and starts no fire.
     */
    private void applyLightning(EntityDamageByEntityEvent event, LivingEntity primaryTarget, double bonusDamage) {
        event.setDamage(event.getDamage() + bonusDamage);
        primaryTarget.getWorld().strikeLightningEffect(primaryTarget.getLocation());
    }

    /**
     * Legacy sweep: turns config settings into the general sweep, using a SWEEP-keyed cooldown.
     */
    private void sweep(Player player, LivingEntity primaryTarget, ToolAbilitySettings settings,
                       BooleanSupplier authorityCurrent) {
        sweep(player, primaryTarget, settings.sweepRadius(), settings.sweepDamage(),
                settings.sweepMaxTargets(), () -> cooldowns.tryAcquire(
                        player.getUniqueId(), ToolAbilityId.SWEEP, settings.sweepCooldownMillis()),
                authorityCurrent);
    }

    /**
     * Gathers living entities in a box with half-size radius around the primary target.
     * SweepTargetSelector then picks up to maxTargets of them, given the player and primary ids
     * and a filter for valid, living, vulnerable entities. Each chosen target takes the flat
     * damage, attributed to the player.
     */
    private void sweep(Player player, LivingEntity primaryTarget, double radius, double damage, int maxTargets,
                       BooleanSupplier acquireCooldown, BooleanSupplier authorityCurrent) {
        // Damage of zero or less disables the sweep before any entity lookup or cooldown use.
        if (damage <= 0.0) {
            return;
        }
        List<LivingEntity> nearbyLiving = new ArrayList<>();
        for (Entity entity : primaryTarget.getNearbyEntities(radius, radius, radius)) {
            if (entity instanceof LivingEntity living) {
                nearbyLiving.add(living);
            }
        }
        List<LivingEntity> selected = SweepTargetSelector.select(nearbyLiving, player.getUniqueId(),
                primaryTarget.getUniqueId(), maxTargets, Entity::getUniqueId,
                living -> living.isValid() && !living.isDead() && !living.isInvulnerable());
        // The cooldown is acquired last, so an empty selection or lost authority leaves it
        // unspent.
        if (selected.isEmpty() || !authorityCurrent.getAsBoolean() || !acquireCooldown.getAsBoolean()) {
            return;
        }
        for (LivingEntity target : selected) {
            // Rechecked for each target, so the remaining hits stop as soon as the same authorized
            // tool is no longer in hand.
            if (!authorityCurrent.getAsBoolean()) {
                return;
            }
            target.damage(damage, player);
        }
    }

    /**
     * Converts seconds to milliseconds by shifting the decimal point, e.g. 1.5 becomes 1500.
     * longValueExact throws if a fraction of a millisecond remains (such as 0.0005) or if the
     * result exceeds a long.
     */
    private static long cooldownMillis(BigDecimal seconds) {
        return seconds.movePointRight(3).longValueExact();
    }

    /**
     * Both conditions must hold: the current stack equals the snapshot taken when the event
     * started, and it still inspects as AUTHORIZED.
     */
    private boolean stillAuthorizedMainHand(Player player, ItemStack expected) {
        ItemStack current = player.getInventory().getItemInMainHand();
        return sameItemSnapshot(current, expected)
                && toolManager.inspectQuavaRenItem(current).status() == QuavaRenItemDecision.Status.AUTHORIZED;
    }

    private static boolean sameItemSnapshot(ItemStack current, ItemStack expected) {
        // A null on either side counts as a mismatch.
        if (current == null || expected == null) {
            return false;
        }
        try {
            return current.equals(expected);
        } catch (RuntimeException | LinkageError comparisonFailure) {
            // Comparison is only a same-tool proof. On failure, revoke the
            // pending ability authority instead of unwinding other listeners.
            return false;
        }
    }

    /**
     * Breaks blocks at MiningPlane's offsets for the player's look orientation. Only blocks of the
     * start block's type are broken, and only when that type is enabled on the tool.
     */
    private void minePlane(Block start, Player player, ItemStack tool, int size, int maxBlocks,
                           BooleanSupplier authorityCurrent) {
        Set<Material> enabledTypes = enabledMineableTypes(tool);
        Material targetType = start.getType();
        if (!enabledTypes.contains(targetType)) {
            return;
        }
        Vector direction = player.getEyeLocation().getDirection();
        PlaneOrientation orientation = MiningPlane.orientationFor(
                direction.getX(), direction.getY(), direction.getZ());
        // The budget counts secondary blocks only, because the event already breaks the start
        // block. For example, size 3 with maxBlocks 20 gives min(9, 20) - 1 = 8, and a zero size
        // or cap clamps to 0.
        int secondaryBudget = Math.max(0, Math.min(size * size, maxBlocks) - 1);
        int broken = 0;
        for (BlockOffset offset : MiningPlane.offsets(size, orientation)) {
            if (broken >= secondaryBudget || !authorityCurrent.getAsBoolean()) {
                break;
            }
            Block candidate = start.getRelative(offset.x(), offset.y(), offset.z());
            // The start block is left to the event itself, and blocks of any other material in the
            // plane are passed over.
            if (candidate.equals(start) || candidate.getType() != targetType) {
                continue;
            }
            // Block data is captured before breaking, because afterwards the block is air and the
            // BLOCK particle would have nothing to show.
            BlockData particleData = candidate.getBlockData();
            if (breakSecondary(candidate, player)) {
                broken++;
                candidate.getWorld().spawnParticle(Particle.BLOCK,
                        candidate.getLocation().add(0.5, 0.5, 0.5), 5, 0.2 , 0.2 , 0.2 , 0.05, particleData);
            }
        }
        // The sound plays only if at least one secondary block actually broke.
        if (broken > 0) {
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        }
    }

    /**
     * Walks log blocks breadth-first from the start, up to maxBlocks, then breaks each one except
     * the start.
     */
    private void fellTree(Block start, Player player, int maxBlocks, BooleanSupplier authorityCurrent) {
        if (!logClassifier.isLog(start.getType())) {
            return;
        }
        // Neighbours are all 26 surrounding blocks, and a block is followed only if the log
        // classifier accepts its type.
        List<Block> tree = BoundedTraversal.breadthFirst(
                start,
                maxBlocks,
                candidate -> logClassifier.isLog(candidate.getType()),
                this::neighboringBlocks);
        int broken = 0;
        for (Block block : tree) {
            // There is no per-block type recheck; the traversal's log predicate is the only
            // filter.
            if (!authorityCurrent.getAsBoolean()) {
                break;
            }
            if (block.equals(start)) continue;
            BlockData particleData = block.getBlockData();
            if (breakSecondary(block, player)) {
                broken++;
                block.getWorld().spawnParticle(Particle.BLOCK, block.getLocation().add(0.5, 0.5, 0.5), 10, 0.3, 0.3, 0.3, 0.1, particleData);
            }
        }
        if (broken > 0) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
        }
    }

    /**
     * Diagonals are included, so branches that touch only at an edge or corner are still reached.
     */
    private List<Block> neighboringBlocks(Block center) {
        List<Block> neighbors = new ArrayList<>(26);
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x != 0 || y != 0 || z != 0) {
                        neighbors.add(center.getRelative(x, y, z));
                    }
                }
            }
        }
        return neighbors;
    }

    private boolean breakSecondary(Block block, Player player) {
        // Air is skipped and reported as not broken, so it never counts toward a budget or spawns
        // particles.
        if (block.getType().isAir()) {
            return false;
        }

        return secondaryBlockBreaker.breakBlock(player, block);
    }

    /**
     * Tool meta may hold an encoded allowed-type string under the tool manager's ore-types key.
     * With no meta or no such entry, the full default set applies.
     */
    private Set<Material> enabledMineableTypes(ItemStack tool) {
        ItemMeta meta = tool.getItemMeta();
        if (meta == null) {
            return DEFAULT_MINEABLE_TYPES;
        }
        var data = meta.getPersistentDataContainer();
        String encoded = data.get(toolManager.getOreTypesKey(), PersistentDataType.STRING);
        if (encoded == null) {
            return DEFAULT_MINEABLE_TYPES;
        }
        return RewardOreSelection.decodeAllowed(encoded, DEFAULT_MINEABLE_TYPES);
    }

    /**
     * Rebuilt from the plugin config on every activation, with each missing key falling back to
     * its default. Cooldown keys are in seconds, so default milliseconds are divided by 1000, e.g.
     * 3000 ms becomes 3.0.
     */
    private ToolAbilitySettings currentSettings() {
        ToolAbilitySettings defaults = ToolAbilitySettings.defaults();
        FileConfiguration config = plugin.getConfig();
        return ToolAbilitySettings.fromRaw(new RawToolAbilitySettings(
                config.getDouble("tool-abilities.lightning.bonus-damage", defaults.lightningBonusDamage()),
                config.getDouble("tool-abilities.lightning.cooldown-seconds",
                        defaults.lightningCooldownMillis() / 1000.0D),
                config.getDouble("tool-abilities.sweep.radius", defaults.sweepRadius()),
                config.getDouble("tool-abilities.sweep.damage", defaults.sweepDamage()),
                config.getDouble("tool-abilities.sweep.cooldown-seconds",
                        defaults.sweepCooldownMillis() / 1000.0D),
                config.getInt("tool-abilities.sweep.max-targets", defaults.sweepMaxTargets()),
                config.getInt("tool-abilities.area-mine.max-blocks", defaults.areaMineMaxBlocks()),
                config.getInt("tool-abilities.tree-feller.max-blocks", defaults.treeFellerMaxBlocks())));
    }
}
