/*
 * Adds tool abilities to block breaking, combat and worn armour. Each handler passes the held or
 * worn item through the resolver and then switches on the ability that item defines. Block
 * abilities break extra blocks through the secondary breaker. A player's arrow from a ranged tool
 * is tagged with its ability at launch, and the hit handler reads that tag back. Worn abilities
 * run only after start() schedules the repeating refresh. Every ability shares one per-player
 * cooldown store, which is cleared when the player quits, and most settings are read from the
 * plugin config each time they are used.
 */
package com.quavaren.libs.common.tool;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** Tool ability listener backed by a tool identity resolver. */
public final class SharedToolAbilityListener implements Listener {
  /**
   * Fallback area-mine whitelist, used when the tool carries no stored ore selection. It covers
   * ores and also common stone types.
   */
  private static final Set<Material> DEFAULT_MINEABLE_TYPES =
      EnumSet.of(
          Material.COAL_ORE,
          Material.DEEPSLATE_COAL_ORE,
          Material.IRON_ORE,
          Material.DEEPSLATE_IRON_ORE,
          Material.GOLD_ORE,
          Material.DEEPSLATE_GOLD_ORE,
          Material.DIAMOND_ORE,
          Material.DEEPSLATE_DIAMOND_ORE,
          Material.EMERALD_ORE,
          Material.DEEPSLATE_EMERALD_ORE,
          Material.LAPIS_ORE,
          Material.DEEPSLATE_LAPIS_ORE,
          Material.REDSTONE_ORE,
          Material.DEEPSLATE_REDSTONE_ORE,
          Material.COPPER_ORE,
          Material.DEEPSLATE_COPPER_ORE,
          Material.NETHER_GOLD_ORE,
          Material.NETHER_QUARTZ_ORE,
          Material.ANCIENT_DEBRIS,
          Material.STONE,
          Material.DEEPSLATE,
          Material.NETHERRACK,
          Material.ANDESITE,
          Material.DIORITE,
          Material.GRANITE,
          Material.TUFF,
          Material.CALCITE,
          Material.BASALT);
  /**
   * Vein mining uses this ore-only set, so a flood fill never starts on plain stone.
   */
  private static final Set<Material> DEFAULT_VEIN_TYPES =
      EnumSet.of(
          Material.COAL_ORE,
          Material.DEEPSLATE_COAL_ORE,
          Material.IRON_ORE,
          Material.DEEPSLATE_IRON_ORE,
          Material.GOLD_ORE,
          Material.DEEPSLATE_GOLD_ORE,
          Material.DIAMOND_ORE,
          Material.DEEPSLATE_DIAMOND_ORE,
          Material.EMERALD_ORE,
          Material.DEEPSLATE_EMERALD_ORE,
          Material.LAPIS_ORE,
          Material.DEEPSLATE_LAPIS_ORE,
          Material.REDSTONE_ORE,
          Material.DEEPSLATE_REDSTONE_ORE,
          Material.COPPER_ORE,
          Material.DEEPSLATE_COPPER_ORE,
          Material.NETHER_GOLD_ORE,
          Material.NETHER_QUARTZ_ORE,
          Material.ANCIENT_DEBRIS);

  private final JavaPlugin plugin;
  private final Function<ItemStack, Optional<ResolvedToolIdentity>> resolver;
  /**
   * Key for a string in the tool's data container listing the types it may area-mine.
   * RewardOreSelection decodes it against the default set.
   */
  private final NamespacedKey oreTypesKey;
  /**
   * The ability is stored on the arrow itself, so a hit applies the ability of the tool that fired
   * it even after the player swaps items.
   */
  private final NamespacedKey projectileAbilityKey;
  private final BukkitLogClassifier logClassifier = new BukkitLogClassifier();
  private final NativeSecondaryBlockBreaker secondaryBlockBreaker =
      new NativeSecondaryBlockBreaker();
  /**
   * Tracks cooldowns per player UUID and ability, measured against wall-clock milliseconds.
   */
  private final AbilityCooldowns cooldowns = new AbilityCooldowns(System::currentTimeMillis);
  /**
   * Block and combat handling each use their own guard instance, so the two paths are guarded
   * independently.
   */
  private final AbilityReentryGuard blockReentry = new AbilityReentryGuard();
  private final AbilityReentryGuard combatReentry = new AbilityReentryGuard();

  public SharedToolAbilityListener(
      JavaPlugin plugin,
      Function<ItemStack, Optional<ResolvedToolIdentity>> resolver,
      NamespacedKey oreTypesKey) {
    this.plugin = Objects.requireNonNull(plugin, "plugin");
    this.resolver = Objects.requireNonNull(resolver, "resolver");
    this.oreTypesKey = Objects.requireNonNull(oreTypesKey, "oreTypesKey");
    this.projectileAbilityKey = new NamespacedKey(plugin, "wolf-projectile-ability");
  }

  public void start() {
    // Refreshes every 10 ticks after a 10-tick delay. The 30-tick passive effects are renewed
    // about three times per lifetime, so they stay continuous while the item is worn.
    plugin.getServer().getScheduler().runTaskTimer(plugin, this::refreshWornAbilities, 10L, 10L);
  }

  /**
   * At HIGHEST priority with ignoreCancelled, the handler sees other listeners' cancellations and
   * is skipped for a cancelled break.
   */
  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onBlockBreak(BlockBreakEvent event) {
    blockReentry.runGuarded(() -> handleBlockBreak(event));
  }

  private void handleBlockBreak(BlockBreakEvent event) {
    Player player = event.getPlayer();
    ItemStack tool = player.getInventory().getItemInMainHand();
    ResolvedToolIdentity identity = resolver.apply(tool).orElse(null);
    // Unresolved items and tools without an ability leave the break untouched.
    if (identity == null || identity.definition().ability().isEmpty()) {
      return;
    }

    ToolAbilitySettings settings = currentSettings();
    switch (identity.definition().ability().orElseThrow()) {
      // The plane side length is the ability level but never less than 2. For example, level 3
      // gives a 3x3 plane and level 1 gives 2x2.
      case AREA_MINE ->
          minePlane(
              event.getBlock(),
              player,
              tool,
              Math.max(2, identity.definition().abilityLevel()),
              settings.areaMineMaxBlocks());
      case TREE_FELLER -> fellTree(event.getBlock(), player, settings.treeFellerMaxBlocks());
      case VEIN_MINE ->
          mineVein(
              event.getBlock(), player, boundedInt("tool-abilities.vein-miner.max-blocks", 32, 1, 128));
      default -> {}
    }
  }

  /**
   * MONITOR priority tags the arrow only after other listeners have handled the launch. Only
   * arrows shot by players qualify.
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onProjectileLaunch(ProjectileLaunchEvent event) {
    if (!(event.getEntity() instanceof AbstractArrow arrow)
        || !(arrow.getShooter() instanceof Player player)) {
      return;
    }
    ResolvedToolIdentity identity = resolveEitherHand(player);
    if (identity == null
        || identity.definition().ability().isEmpty()
        || identity.definition().category() != ToolCategory.RANGED) {
      return;
    }
    ToolAbilityId ability = identity.definition().ability().orElseThrow();
    // Only these four abilities travel on projectiles. Any other ranged ability leaves the arrow
    // untagged.
    if (ability == ToolAbilityId.LIGHTNING_STRIKE
        || ability == ToolAbilityId.FROST
        || ability == ToolAbilityId.GALE_STRIKE
        || ability == ToolAbilityId.HUNTERS_MARK) {
      arrow
          .getPersistentDataContainer()
          .set(projectileAbilityKey, PersistentDataType.STRING, ability.persistentId());
    }
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onEntityDamage(EntityDamageByEntityEvent event) {
    combatReentry.runGuarded(() -> handleEntityDamage(event));
  }

  private void handleEntityDamage(EntityDamageByEntityEvent event) {
    // Invalid or dead targets get no ability effects.
    if (!(event.getEntity() instanceof LivingEntity target)
        || !target.isValid()
        || target.isDead()) {
      return;
    }

    Player player;
    ToolAbilityId ability;
    // A melee hit uses whatever ability the current main-hand tool has, whatever its category.
    if (event.getDamager() instanceof Player meleePlayer) {
      player = meleePlayer;
      ResolvedToolIdentity identity =
          resolver.apply(player.getInventory().getItemInMainHand()).orElse(null);
      if (identity == null || identity.definition().ability().isEmpty()) {
        return;
      }
      ability = identity.definition().ability().orElseThrow();
    } else if (event.getDamager() instanceof Projectile projectile
        && projectile.getShooter() instanceof Player shooter) {
      player = shooter;
      String stored =
          projectile
              .getPersistentDataContainer()
              .get(projectileAbilityKey, PersistentDataType.STRING);
      // A projectile whose stored id maps to no ability, including an untagged one, is ignored.
      ability = ToolAbilityId.fromPersistentId(stored).orElse(null);
      if (ability == null) {
        return;
      }
    } else {
      return;
    }

    ToolAbilitySettings settings = currentSettings();
    // Only these five abilities act on a hit. Block and worn abilities that reach here fall
    // through to default.
    switch (ability) {
      case LIGHTNING_STRIKE -> strikeLightning(event, player, target, settings);
      case SWEEP -> sweep(player, target, settings);
      case FROST -> frost(player, target);
      case GALE_STRIKE -> gale(player, target);
      case HUNTERS_MARK -> mark(player, target);
      default -> {}
    }
  }

  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent event) {
    // Drops the player's cooldown entries so they do not linger after logout.
    cooldowns.clear(event.getPlayer().getUniqueId());
  }

  private void strikeLightning(
      EntityDamageByEntityEvent event, Player player, LivingEntity target, ToolAbilitySettings settings) {
    // The cooldown is checked first. While it is active, the hit deals normal damage with no
    // bonus.
    if (!cooldowns.tryAcquire(
        player.getUniqueId(), ToolAbilityId.LIGHTNING_STRIKE, settings.lightningCooldownMillis())) {
      return;
    }
    // The bonus is added to this event's damage. The lightning that follows is a visual-only
    // strike.
    event.setDamage(event.getDamage() + settings.lightningBonusDamage());
    target.getWorld().strikeLightningEffect(target.getLocation());
  }

  private void frost(Player player, LivingEntity target) {
    // Seconds are clamped to 0..60 and converted to milliseconds, so the default 3.0 becomes 3000.
    long cooldown = boundedMillis("tool-abilities.frost.cooldown-seconds", 3.0, 0.0, 60.0);
    if (!cooldowns.tryAcquire(player.getUniqueId(), ToolAbilityId.FROST, cooldown)) {
      return;
    }
    // The default of 60 ticks of Slowness at amplifier 0 (level I) lasts three seconds.
    int duration = boundedInt("tool-abilities.frost.duration-ticks", 60, 1, 600);
    target.addPotionEffect(
        new PotionEffect(PotionEffectType.SLOWNESS, duration, 0, false, true), false);
    target
        .getWorld()
        .spawnParticle(
            Particle.SNOWFLAKE,
            target.getLocation().add(0.0, 1.0, 0.0),
            18,
            0.35,
            0.50,
            0.35,
            0.01);
  }

  private void gale(Player player, LivingEntity target) {
    long cooldown = boundedMillis("tool-abilities.gale.cooldown-seconds", 3.0, 0.0, 60.0);
    if (!cooldowns.tryAcquire(player.getUniqueId(), ToolAbilityId.GALE_STRIKE, cooldown)) {
      return;
    }
    double strength = boundedDouble("tool-abilities.gale.strength", 1.0, 0.1, 3.0);
    // The push is horizontal, from the player towards the target. For a target 3 blocks east, away
    // is (3,0,0).
    Vector away = target.getLocation().toVector().subtract(player.getLocation().toVector());
    away.setY(0.0);
    // When the two are almost on top of each other (under 0.01 blocks apart), the player's
    // flattened look direction is used instead.
    if (away.lengthSquared() < 0.0001) {
      away = player.getLocation().getDirection().setY(0.0);
    }
    // After normalising and scaling, the upward component is fixed at 0.25. At strength 1.0 the
    // eastward example gives velocity (1, 0.25, 0).
    target.setVelocity(away.normalize().multiply(strength).setY(0.25));
    target
        .getWorld()
        .spawnParticle(
            Particle.CLOUD, target.getLocation().add(0.0, 1.0, 0.0), 15, 0.40, 0.40, 0.40, 0.05);
  }

  private void mark(Player player, LivingEntity target) {
    long cooldown = boundedMillis("tool-abilities.hunters-mark.cooldown-seconds", 3.0, 0.0, 60.0);
    if (!cooldowns.tryAcquire(player.getUniqueId(), ToolAbilityId.HUNTERS_MARK, cooldown)) {
      return;
    }
    // Glowing defaults to 100 ticks (five seconds) and is clamped to 1..1200.
    int duration = boundedInt("tool-abilities.hunters-mark.duration-ticks", 100, 1, 1_200);
    target.addPotionEffect(
        new PotionEffect(PotionEffectType.GLOWING, duration, 0, false, true), false);
    target
        .getWorld()
        .spawnParticle(
            Particle.CRIT, target.getLocation().add(0.0, 1.0, 0.0), 12, 0.30, 0.50, 0.30, 0.05);
  }

  private void sweep(Player player, LivingEntity primaryTarget, ToolAbilitySettings settings) {
    // A non-positive sweep damage turns the ability off before any entity search.
    if (settings.sweepDamage() <= 0.0) {
      return;
    }
    List<LivingEntity> nearby = new ArrayList<>();
    // Searches a box extending sweepRadius blocks in each direction around the primary target.
    for (Entity entity :
        primaryTarget.getNearbyEntities(
            settings.sweepRadius(), settings.sweepRadius(), settings.sweepRadius())) {
      if (entity instanceof LivingEntity living) {
        nearby.add(living);
      }
    }
    // The selector drops the attacker, the primary target, duplicates and invalid, dead or
    // invulnerable entities, and caps the count at sweepMaxTargets.
    List<LivingEntity> selected =
        SweepTargetSelector.select(
            nearby,
            player.getUniqueId(),
            primaryTarget.getUniqueId(),
            settings.sweepMaxTargets(),
            Entity::getUniqueId,
            entity -> entity.isValid() && !entity.isDead() && !entity.isInvulnerable());
    // Because the || short-circuits, an empty selection returns before tryAcquire, so the cooldown
    // is spent only when something is actually hit.
    if (selected.isEmpty()
        || !cooldowns.tryAcquire(player.getUniqueId(), ToolAbilityId.SWEEP, settings.sweepCooldownMillis())) {
      return;
    }
    for (LivingEntity target : selected) {
      // Each extra target takes the flat sweep damage with the player as the damage source.
      target.damage(settings.sweepDamage(), player);
    }
  }

  private void refreshWornAbilities() {
    for (Player player : plugin.getServer().getOnlinePlayers()) {
      // Checks all four armour slots on every tick of the refresh.
      applyWorn(player, player.getInventory().getBoots(), ToolEquipmentRequirement.BOOTS);
      applyWorn(player, player.getInventory().getLeggings(), ToolEquipmentRequirement.LEGGINGS);
      applyWorn(player, player.getInventory().getChestplate(), ToolEquipmentRequirement.CHESTPLATE);
      applyWorn(player, player.getInventory().getHelmet(), ToolEquipmentRequirement.HELMET);
    }
  }

  private void applyWorn(Player player, ItemStack item, ToolEquipmentRequirement slot) {
    ResolvedToolIdentity identity = resolver.apply(item).orElse(null);
    if (identity == null || identity.definition().ability().isEmpty()) {
      return;
    }
    ToolAbilityId ability = identity.definition().ability().orElseThrow();
    // An ability applies only when the item sits in the slot its catalog entry requires. A helmet
    // ability on an item worn as boots does nothing.
    if (ToolAbilityCatalog.definition(ability).equipmentRequirement() != slot) {
      return;
    }
    switch (ability) {
      case GRAVITY_GLIDE -> {
        // Slow falling is granted only while the player is airborne and moving downward.
        if (!player.isOnGround() && player.getVelocity().getY() < 0.0) {
          addPassiveEffect(player, PotionEffectType.SLOW_FALLING, 30, 0);
        }
      }
      // Night vision uses 220 ticks. With a 10-tick refresh, the remaining time never drops below
      // about 210.
      case MINERS_VISION -> addPassiveEffect(player, PotionEffectType.NIGHT_VISION, 220, 0);
      case TIDAL_CROWN -> addPassiveEffect(player, PotionEffectType.WATER_BREATHING, 30, 0);
      case PROWLER_SPEED -> addPassiveEffect(player, PotionEffectType.SPEED, 30, 0);
      case GUARDIAN_HEART -> {
        // The threshold is a fraction of max health. At 20 max health and the default 0.35 ratio
        // it is 7.0, so absorption triggers at 7 health or less.
        double threshold =
            player.getMaxHealth()
                * boundedDouble("tool-abilities.guardian-heart.health-ratio", 0.35, 0.05, 0.95);
        long cooldown =
            boundedMillis("tool-abilities.guardian-heart.cooldown-seconds", 30.0, 1.0, 600.0);
        // The health check comes first, so the 30-second default cooldown is consumed only when
        // the trigger actually fires.
        if (player.getHealth() <= threshold
            && cooldowns.tryAcquire(player.getUniqueId(), ToolAbilityId.GUARDIAN_HEART, cooldown)) {
          addPassiveEffect(
              player,
              PotionEffectType.ABSORPTION,
              boundedInt("tool-abilities.guardian-heart.duration-ticks", 100, 20, 1_200),
              0);
        }
      }
      default -> {}
    }
  }

  /**
   * Effects are ambient, show no particles, keep their icon, and are applied with the force flag
   * set to false.
   */
  private void addPassiveEffect(
      Player player, PotionEffectType type, int duration, int amplifier) {
    player.addPotionEffect(
        new PotionEffect(type, duration, amplifier, true, false, true), false);
  }

  private void minePlane(Block start, Player player, ItemStack tool, int size, int maxBlocks) {
    // The start block's type must be in the tool's allowed set, or nothing extra is mined.
    Set<Material> enabledTypes = enabledMineableTypes(tool);
    Material targetType = start.getType();
    if (!enabledTypes.contains(targetType)) {
      return;
    }
    Vector direction = player.getEyeLocation().getDirection();
    // The plane's orientation follows the player's eye direction, so it faces the player.
    PlaneOrientation orientation =
        MiningPlane.orientationFor(direction.getX(), direction.getY(), direction.getZ());
    // The start block is broken by the event itself, so it does not count against the budget.
    int budget = Math.max(0, Math.min(size * size, maxBlocks) - 1);
    // Counts only blocks actually broken, so failed breaks and skipped blocks do not use up the
    // budget. For example, size 3 with maxBlocks 20 gives a budget of 8.
    int broken = 0;
    for (BlockOffset offset : MiningPlane.offsets(size, orientation)) {
      if (broken >= budget) {
        break;
      }
      Block candidate = start.getRelative(offset.x(), offset.y(), offset.z());
      // The start block was already broken by the event. Blocks of any other type are left
      // standing, so a mixed face breaks only matches.
      if (candidate.equals(start) || candidate.getType() != targetType) {
        continue;
      }
      if (breakSecondary(candidate, player)) {
        broken++;
      }
    }
    playBreakSound(player, broken);
  }

  private void mineVein(Block start, Player player, int maxBlocks) {
    Material target = start.getType();
    if (!DEFAULT_VEIN_TYPES.contains(target)) {
      return;
    }
    // A breadth-first fill through all 26 neighbours (diagonals included) collects up to maxBlocks
    // blocks of exactly the start block's type.
    List<Block> vein =
        BoundedTraversal.breadthFirst(
            start, maxBlocks, block -> block.getType() == target, this::neighboringBlocks);
    int broken = 0;
    for (Block block : vein) {
      // The start block is skipped because the event itself breaks it.
      if (!block.equals(start) && breakSecondary(block, player)) {
        broken++;
      }
    }
    playBreakSound(player, broken);
  }

  private void fellTree(Block start, Player player, int maxBlocks) {
    // The fill spreads through any type the classifier accepts as a log, so touching logs of
    // different wood kinds are felled together.
    if (!logClassifier.isLog(start.getType())) {
      return;
    }
    List<Block> tree =
        BoundedTraversal.breadthFirst(
            start, maxBlocks, block -> logClassifier.isLog(block.getType()), this::neighboringBlocks);
    int broken = 0;
    for (Block block : tree) {
      if (!block.equals(start) && breakSecondary(block, player)) {
        broken++;
      }
    }
    // Tree felling plays the level-up sound instead of the shared break sound.
    if (broken > 0) {
      player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
    }
  }

  private void playBreakSound(Player player, int broken) {
    if (broken > 0) {
      player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
    }
  }

  /**
   * Returns the 26 blocks of the surrounding 3x3x3 cube, leaving out the centre.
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
    // Air is skipped without calling the breaker. Otherwise the result is whatever the breaker
    // reports.
    return !block.getType().isAir() && secondaryBlockBreaker.breakBlock(player, block);
  }

  /**
   * Falls back to the default set when the tool has no meta or no stored selection.
   */
  private Set<Material> enabledMineableTypes(ItemStack tool) {
    ItemMeta meta = tool.getItemMeta();
    if (meta == null) {
      return DEFAULT_MINEABLE_TYPES;
    }
    String encoded =
        meta.getPersistentDataContainer().get(oreTypesKey, PersistentDataType.STRING);
    return encoded == null
        ? DEFAULT_MINEABLE_TYPES
        : RewardOreSelection.decodeAllowed(encoded, DEFAULT_MINEABLE_TYPES);
  }

  /**
   * A ranged main-hand tool wins. Otherwise a resolvable off-hand item is returned, else the
   * main-hand result, which may be null or non-ranged; callers reject both.
   */
  private ResolvedToolIdentity resolveEitherHand(Player player) {
    ResolvedToolIdentity main =
        resolver.apply(player.getInventory().getItemInMainHand()).orElse(null);
    if (main != null && main.definition().category() == ToolCategory.RANGED) {
      return main;
    }
    ResolvedToolIdentity offHand =
        resolver.apply(player.getInventory().getItemInOffHand()).orElse(null);
    return offHand != null ? offHand : main;
  }

  /**
   * The settings are rebuilt from config on every call, so edited values take effect on the next
   * event. Cooldown defaults are given to config in seconds, e.g. 5000 ms becomes 5.0.
   */
  private ToolAbilitySettings currentSettings() {
    ToolAbilitySettings defaults = ToolAbilitySettings.defaults();
    FileConfiguration config = plugin.getConfig();
    return ToolAbilitySettings.fromRaw(
        new RawToolAbilitySettings(
            config.getDouble("tool-abilities.lightning.bonus-damage", defaults.lightningBonusDamage()),
            config.getDouble(
                "tool-abilities.lightning.cooldown-seconds", defaults.lightningCooldownMillis() / 1_000.0),
            config.getDouble("tool-abilities.sweep.radius", defaults.sweepRadius()),
            config.getDouble("tool-abilities.sweep.damage", defaults.sweepDamage()),
            config.getDouble("tool-abilities.sweep.cooldown-seconds", defaults.sweepCooldownMillis() / 1_000.0),
            config.getInt("tool-abilities.sweep.max-targets", defaults.sweepMaxTargets()),
            config.getInt("tool-abilities.area-mine.max-blocks", defaults.areaMineMaxBlocks()),
            config.getInt("tool-abilities.tree-feller.max-blocks", defaults.treeFellerMaxBlocks())));
  }

  /**
   * Clamps the configured value into range. A configured 500 with bounds 1..128 yields 128.
   */
  private int boundedInt(String path, int fallback, int minimum, int maximum) {
    return Math.max(minimum, Math.min(maximum, plugin.getConfig().getInt(path, fallback)));
  }

  private double boundedDouble(String path, double fallback, double minimum, double maximum) {
    return Math.max(minimum, Math.min(maximum, plugin.getConfig().getDouble(path, fallback)));
  }

  /**
   * The clamped seconds are rounded to whole milliseconds, so 2.5 becomes 2500.
   */
  private long boundedMillis(String path, double fallback, double minimum, double maximum) {
    return Math.round(boundedDouble(path, fallback, minimum, maximum) * 1_000.0);
  }
}
