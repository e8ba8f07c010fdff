/*
 * Builds a 54-slot chest menu where players spend Fangs, and carries out the purchases made from
 * it. openShop shows the category icons, and openCategory shows one page of offers from
 * ShopCatalog. Each inventory gets a ShopInventoryHolder whose slot-to-action map comes from
 * ShopInventoryLayout, so clicks arrive as ShopInventoryAction values in handleAction.
 * handleAction either reopens a menu or resolves the offer again and charges through the data or
 * transform manager. The class keeps no state besides the plugin: settings, messages and balances
 * are read fresh on every call.
 */
package com.quavaren.managers;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.data.PlayerBalanceSnapshot;
import com.quavaren.data.PlayerDataMutationResult;
import com.quavaren.data.PlayerDataPersistenceException;
import com.quavaren.libs.common.gui.model.PageSlice;
import com.quavaren.libs.common.gui.model.Pagination;
import com.quavaren.rewards.TypedSpawnerItemFactory;
import com.quavaren.shop.BoosterShopOffer;
import com.quavaren.shop.CrateKeyShopOffer;
import com.quavaren.shop.ShopCatalog;
import com.quavaren.shop.ShopCategory;
import com.quavaren.shop.ShopCompensationResult;
import com.quavaren.shop.ShopDeliveryGate;
import com.quavaren.shop.ShopInventoryAction;
import com.quavaren.shop.ShopInventoryHolder;
import com.quavaren.shop.ShopInventoryLayout;
import com.quavaren.shop.ShopOffer;
import com.quavaren.shop.ShopPurchaseResolution;
import com.quavaren.shop.ShopPurchaseResolver;
import com.quavaren.shop.ShopPurchaseStatus;
import com.quavaren.shop.ShopSettings;
import com.quavaren.shop.ShopSettingsReader;
import com.quavaren.shop.SpawnerShopOffer;
import com.quavaren.shop.TransformationShopOffer;
import com.quavaren.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ShopManager {

    /**
     * Offers per page, handed to Pagination.slice. Each shown item's index is looked up in
     * ShopInventoryLayout.CONTENT_SLOTS, so that list needs at least this many entries. At 21 per
     * page, 45 offers would need three pages.
     */
    private static final int PAGE_SIZE = 21;

    private final QuavaRenPlugin plugin;

    public ShopManager(QuavaRenPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Nothing is cached; shop settings are read from the config on each use.
    }

    /**
     * The balance is loaded first. If loading fails, currentFangs has already told the player, and
     * no menu opens.
     */
    public void openShop(Player player) {
        Integer fangs = currentFangs(player);
        if (fangs == null) {
            return;
        }
        ShopSettings settings = currentSettings();
        // The holder must exist before createInventory, and it gets the inventory afterwards
        // through attach, so the click handling can find the action map from the inventory.
        ShopInventoryHolder holder = new ShopInventoryHolder(player.getUniqueId(), ShopInventoryLayout.rootActions());
        Inventory inventory = Bukkit.createInventory(holder, 54,
            ColorUtil.translate("&c&lWOLF SHOP"));
        holder.attach(inventory);
        // Panes go into every slot first, so the setItem calls below overwrite only the slots that
        // carry content.
        fill(inventory);
        inventory.setItem(4, balanceItem(fangs));
        // The crate-key count goes through ShopCatalog, as openCategory does, so it matches the
        // list shown. The other counts use the settings lists directly, and transformation counts
        // as 0 or 1.
        inventory.setItem(19, categoryItem(Material.TRIPWIRE_HOOK, "&e&lCrate Keys",
            ShopCatalog.offers(ShopCategory.CRATE_KEYS, plugin.getCrateRegistry().crates(), settings).size()));
        inventory.setItem(21, categoryItem(Material.SPAWNER, "&e&lSpawners", settings.spawners().size()));
        inventory.setItem(23, categoryItem(Material.NETHER_STAR, "&e&lFang Boosters", settings.boosters().size()));
        inventory.setItem(25, categoryItem(Material.WOLF_SPAWN_EGG, "&e&lWolf Transformation",
            settings.transformation().isPresent() ? 1 : 0));
        inventory.setItem(49, simpleItem(Material.BARRIER, "&c&lClose", List.of()));
        player.openInventory(inventory);
    }

    /**
     * The title uses the page index that Pagination resolved, not requestedPage. The first page of
     * three reads "1/3".
     */
    public void openCategory(Player player, ShopCategory category, int requestedPage) {
        Integer fangs = currentFangs(player);
        if (fangs == null) {
            return;
        }
        ShopSettings settings = currentSettings();
        List<ShopOffer> offers = ShopCatalog.offers(category, plugin.getCrateRegistry().crates(), settings);
        PageSlice<ShopOffer> page = Pagination.slice(offers, requestedPage, PAGE_SIZE);
        // The action map is built from the same page slice that fills the content slots below, so
        // a click on a slot maps to the offer shown there.
        Map<Integer, ShopInventoryAction> actions = ShopInventoryLayout.categoryActions(category, page);
        ShopInventoryHolder holder = new ShopInventoryHolder(player.getUniqueId(), actions);
        Inventory inventory = Bukkit.createInventory(holder, 54,
            ColorUtil.translate("&c&lWOLF SHOP &8- &7" + categoryName(category) + " "
                + (page.pageIndex() + 1) + "/" + page.totalPages()));
        holder.attach(inventory);
        fill(inventory);
        inventory.setItem(4, balanceItem(fangs));
        // Offers fill the content slots in list order. Slots the page leaves unused keep the
        // filler pane.
        for (int index = 0; index < page.items().size(); index++) {
            inventory.setItem(ShopInventoryLayout.CONTENT_SLOTS.get(index), offerItem(page.items().get(index)));
        }
        // Arrows appear only when a neighbouring page exists: slot 45 for previous, 53 for next.
        if (page.hasPrevious()) {
            inventory.setItem(45, simpleItem(Material.ARROW, "&ePrevious Page", List.of()));
        }
        inventory.setItem(49, simpleItem(Material.OAK_DOOR, "&eBack to Categories", List.of()));
        if (page.hasNext()) {
            inventory.setItem(53, simpleItem(Material.ARROW, "&eNext Page", List.of()));
        }
        // An empty page still gets the back button, plus this notice in the centre slot 22.
        if (page.items().isEmpty()) {
            inventory.setItem(22, simpleItem(Material.BARRIER, "&cNo offers available",
                List.of(ColorUtil.translate("&7This category has no enabled offers."))));
        }
        player.openInventory(inventory);
    }

    /**
     * Returns true for navigation and for a committed purchase, and false for every refused or
     * failed purchase. Close, Back, OpenCategory and Navigate are handled first; any other action
     * is treated as a purchase.
     */
    public boolean handleAction(Player player, ShopInventoryAction action) {
        if (action instanceof ShopInventoryAction.Close) {
            player.closeInventory();
            return true;
        }
        if (action instanceof ShopInventoryAction.Back) {
            openShop(player);
            return true;
        }
        if (action instanceof ShopInventoryAction.OpenCategory open) {
            openCategory(player, open.category(), 0);
            return true;
        }
        if (action instanceof ShopInventoryAction.Navigate navigate) {
            openCategory(player, navigate.category(), navigate.page());
            return true;
        }

        // The offer is resolved again at click time against the current config and crate registry.
        // If the shop changed after the menu opened, the status is not AVAILABLE and nothing is
        // charged.
        ShopPurchaseResolution resolution = ShopPurchaseResolver.resolve(action, plugin.getCrateRegistry().crates(),
            currentSettings());
        if (resolution.status() != ShopPurchaseStatus.AVAILABLE) {
            player.sendMessage(prefixed("&cThat offer is no longer available. The shop has changed."));
            return false;
        }
        // Safe to unwrap only because an AVAILABLE resolution carries its offer.
        ShopOffer offer = resolution.offer().orElseThrow();
        if (offer instanceof CrateKeyShopOffer crate) {
            // One key is granted and its cost debited in a single data-manager call.
            // finishDataPurchase turns the result into a message.
            PlayerDataMutationResult result = plugin.getDataManager().exchangeFangsForKey(player.getUniqueId(),
                crate.stableId(), 1, crate.cost());
            return finishDataPurchase(player, result, crate.displayName() + " Key", crate.cost());
        }
        if (offer instanceof BoosterShopOffer booster) {
            PlayerDataMutationResult result = plugin.getDataManager().purchaseBooster(player.getUniqueId(), booster.cost(),
                booster.multiplier(), booster.durationSeconds());
            boolean purchased = finishDataPurchase(player, result, booster.displayName(), booster.cost());
            // The activation notice follows the success message only when the booster purchase
            // committed.
            if (purchased) {
                player.sendMessage(prefixed("&aActivated " + booster.multiplier() + "x Fang Booster for "
                    + formatTime(booster.durationSeconds()) + "."));
            }
            return purchased;
        }
        if (offer instanceof TransformationShopOffer transformation) {
            return purchaseTransformation(player, transformation);
        }
        if (offer instanceof SpawnerShopOffer spawner) {
            return purchaseSpawner(player, spawner);
        }
        // An offer of an unhandled subtype is refused silently.
        return false;
    }

    /**
     * The cooldown is checked before any charge. Its template takes the remaining time through the
     * {time} placeholder.
     */
    private boolean purchaseTransformation(Player player, TransformationShopOffer offer) {
        if (!plugin.getTransformManager().canTransform(player)) {
            String template = message("messages.wolf-cooldown", "&cYou must wait {time} before transforming again.");
            player.sendMessage(prefixed(template.replace("{time}",
                formatTime(plugin.getTransformManager().getCooldownRemaining(player)))));
            return false;
        }
        // purchaseAndTransform both charges and transforms. Its DELIVERY_FAILURE results map to
        // the transformation messages in finishDataPurchase.
        PlayerDataMutationResult result = plugin.getTransformManager().purchaseAndTransform(player, offer.cost());
        return finishDataPurchase(player, result, offer.displayName(), offer.cost());
    }

    /**
     * The order is: build the item, find a slot, debit, then deliver. An invalid entity type or a
     * full inventory is refused before any Fangs move. A zero-cost offer never touches the data
     * manager, for the debit or for the refund.
     */
    private boolean purchaseSpawner(Player player, SpawnerShopOffer offer) {
        ItemStack spawner = spawnerItem(offer);
        if (spawner == null) {
            player.sendMessage(prefixed("&cThat spawner offer is invalid and was not charged."));
            return false;
        }
        // Bukkit's firstEmpty returns -1 when no slot is free. The slot is picked before the
        // debit, and the delivery and rollback below write that same slot.
        int targetSlot = player.getInventory().firstEmpty();
        if (targetSlot < 0) {
            player.sendMessage(prefixed("&cYou need an empty inventory slot before buying a spawner."));
            return false;
        }

        PlayerDataMutationResult result = offer.cost() == 0
            ? PlayerDataMutationResult.COMMITTED
            : plugin.getDataManager().debitFangs(player.getUniqueId(), offer.cost());
        // A debit that did not commit, such as INSUFFICIENT_FANGS, goes through finishDataPurchase
        // so the player gets the matching message.
        if (result != PlayerDataMutationResult.COMMITTED) {
            return finishDataPurchase(player, result, offer.displayName(), offer.cost());
        }

        // Place the spawner; on failure clear the slot again and refund the charged Fangs.
        ShopCompensationResult delivery = ShopDeliveryGate.deliverOrCompensate(
            result,
            () -> player.getInventory().setItem(targetSlot, spawner),
            () -> player.getInventory().setItem(targetSlot, null),
            () -> offer.cost() == 0
                ? PlayerDataMutationResult.COMMITTED
                : plugin.getDataManager().creditFangs(player.getUniqueId(), offer.cost()));
        // A failed delivery is logged as severe with the refund result and the player id. The
        // player's message depends on whether the refund went through.
        if (!delivery.delivered()) {
            delivery.failure().ifPresent(failure -> plugin.getLogger().log(Level.SEVERE,
                "Spawner delivery failed after a committed purchase; refund=" + delivery.mutationResult()
                    + " player=" + player.getUniqueId(), failure));
            player.sendMessage(prefixed(delivery.refunded()
                ? "&cThe spawner could not be delivered, so your Fangs were refunded."
                : "&cThe spawner and automatic refund both failed. Contact an administrator."));
            return false;
        }
        sendPurchaseSuccess(player, offer.displayName(), offer.cost());
        player.closeInventory();
        return true;
    }

    /**
     * Turns a mutation result into the player's feedback. Only COMMITTED returns true and closes
     * the menu. Any result not listed below falls through to the generic not-saved message.
     */
    private boolean finishDataPurchase(Player player, PlayerDataMutationResult result, String itemName, int cost) {
        if (result == PlayerDataMutationResult.COMMITTED) {
            sendPurchaseSuccess(player, itemName, cost);
            player.closeInventory();
            return true;
        }
        if (result == PlayerDataMutationResult.INSUFFICIENT_FANGS) {
            // The balance is read again just for the message. If that read fails, the player also
            // gets the load-failure message, and the current balance is shown as 0.
            Integer current = currentFangs(player);
            sendInsufficientFangs(player, cost, current == null ? 0 : current);
            return false;
        }
        if (result == PlayerDataMutationResult.OVERFLOW) {
            player.sendMessage(prefixed("&cThat purchase would overflow your stored data. Nothing was charged."));
            return false;
        }
        if (result == PlayerDataMutationResult.DELIVERY_FAILURE) {
            player.sendMessage(prefixed("&cThe transformation could not be delivered, so your Fangs and cooldown were restored."));
            return false;
        }
        if (result == PlayerDataMutationResult.DELIVERY_FAILURE_REFUND_FAILED) {
            plugin.getLogger().severe("CRITICAL: transformation delivery failed and its payment/cooldown could not be restored for player "
                + player.getUniqueId() + ". Manual administrator review is required.");
            player.sendMessage(prefixed("&4&lCRITICAL: &cThe transformation failed and its automatic refund/cooldown restore also failed. You may have been charged. Contact an administrator."));
            return false;
        }
        player.sendMessage(prefixed("&cThe purchase could not be saved. Nothing was granted or charged."));
        return false;
    }

    /**
     * The config's getInt is handed to the reader on every call, so config changes take effect
     * without reload doing anything.
     */
    private ShopSettings currentSettings() {
        FileConfiguration config = plugin.getConfig();
        return ShopSettingsReader.read(config::getInt);
    }

    /**
     * Returns null after telling the player when the balance cannot be loaded. Callers treat null
     * as a reason to stop.
     */
    private Integer currentFangs(Player player) {
        try {
            PlayerBalanceSnapshot snapshot = plugin.getDataManager().getBalanceSnapshot(player.getUniqueId());
            return snapshot.fangs();
        } catch (PlayerDataPersistenceException failure) {
            player.sendMessage(prefixed("&cYour balance could not be loaded. Please try again."));
            return null;
        }
    }

    /**
     * The icon falls back to PAPER when the configured name is unknown or air. The lore starts
     * with the lines for each offer type, then a blank line, the cost and the click hint.
     */
    private ItemStack offerItem(ShopOffer offer) {
        Material material = material(offer.icon(), Material.PAPER);
        ArrayList<String> lore = new ArrayList<>();
        if (offer instanceof CrateKeyShopOffer) {
            lore.add(ColorUtil.translate("&7Adds one virtual key to your wallet."));
        } else if (offer instanceof SpawnerShopOffer spawner) {
            // Underscores become spaces for display, so CAVE_SPIDER reads "CAVE SPIDER".
            lore.add(ColorUtil.translate("&7Spawns: &e" + spawner.entityType().replace('_', ' ')));
            lore.add(ColorUtil.translate("&7Requires one empty inventory slot."));
        } else if (offer instanceof BoosterShopOffer booster) {
            lore.add(ColorUtil.translate("&7Multiplier: &e" + booster.multiplier() + "x"));
            lore.add(ColorUtil.translate("&7Duration: &e" + formatTime(booster.durationSeconds())));
        } else if (offer instanceof TransformationShopOffer transformation) {
            lore.add(ColorUtil.translate("&7Duration: &e" + formatTime(transformation.durationSeconds())));
            lore.add(ColorUtil.translate("&7Cooldown: &e" + formatTime(transformation.cooldownSeconds())));
        }
        lore.add("");
        lore.add(ColorUtil.translate("&6Cost: &e" + offer.cost() + " Fangs"));
        lore.add(ColorUtil.translate("&eClick to purchase."));
        return simpleItem(material, "&f&l" + offer.displayName(), lore);
    }

    /**
     * Returns null, after logging a warning, when the item cannot be built, and purchaseSpawner
     * refuses such offers without a charge. EntityType.valueOf is case-sensitive, so the
     * configured type must match a constant name exactly. Catching LinkageError as well means a
     * server without the needed API blocks only this offer.
     */
    private ItemStack spawnerItem(SpawnerShopOffer offer) {
        final EntityType entityType;
        try {
            entityType = EntityType.valueOf(offer.entityType());
        } catch (IllegalArgumentException invalidType) {
            plugin.getLogger().warning("Invalid configured spawner entity type: " + offer.entityType());
            return null;
        }
        try {
            return TypedSpawnerItemFactory.build(entityType, offer.displayName());
        } catch (RuntimeException | LinkageError unsupported) {
            plugin.getLogger().log(Level.WARNING,
                "This server could not build a verified " + entityType + " spawner; offer blocked.", unsupported);
            return null;
        }
    }

    private ItemStack balanceItem(int fangs) {
        return simpleItem(Material.GOLD_NUGGET, "&e&lYour Fangs", List.of(
            ColorUtil.translate("&7Balance: &e" + fangs + " Fangs"),
            "",
            ColorUtil.translate("&7Choose a category below.")));
    }

    private ItemStack categoryItem(Material material, String name, int offers) {
        return simpleItem(material, name, List.of(
            ColorUtil.translate("&7Available offers: &e" + offers),
            "",
            ColorUtil.translate("&eClick to browse.")));
    }

    /**
     * The display name is colour-translated here, but the lore is set as given, so callers
     * translate their lore lines themselves.
     */
    private ItemStack simpleItem(Material material, String displayName, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ColorUtil.translate(displayName));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Covers every slot with a pane named with a single space, so unused slots show filler.
     */
    private void fill(Inventory inventory) {
        ItemStack pane = simpleItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, pane);
        }
    }

    /**
     * Fills the {needed} and {current} placeholders of the configurable template.
     */
    private void sendInsufficientFangs(Player player, int needed, int current) {
        String template = message("messages.insufficient-fangs", "&cYou need {needed} Fangs but only have {current}.");
        player.sendMessage(prefixed(template.replace("{needed}", String.valueOf(needed))
            .replace("{current}", String.valueOf(current))));
    }

    private void sendPurchaseSuccess(Player player, String item, int cost) {
        String template = message("messages.purchase-success", "&aPurchased {item} for {cost} Fangs.");
        player.sendMessage(prefixed(template.replace("{item}", item).replace("{cost}", String.valueOf(cost))));
    }

    /**
     * The configured prefix is joined to the message before translation, so colour codes work in
     * both parts. Callers pass untranslated text.
     */
    private String prefixed(String message) {
        return ColorUtil.translate(message("messages.prefix", "&8[&cQuavaRen&8] &r") + message);
    }

    /**
     * Bukkit's getString returns the fallback when the path is absent, so every message works with
     * an empty config section.
     */
    private String message(String path, String fallback) {
        return plugin.getConfig().getString(path, fallback);
    }

    private String categoryName(ShopCategory category) {
        // The switch expression has no default. Adding a ShopCategory constant will not compile
        // until it gets a name here.
        return switch (category) {
            case CRATE_KEYS -> "Crate Keys";
            case SPAWNERS -> "Spawners";
            case BOOSTERS -> "Fang Boosters";
            case TRANSFORMATION -> "Transformation";
        };
    }

    /**
     * Renders whole minutes and leftover seconds: 125 gives "2m 5s", and 45 gives "45s" with no
     * minutes part.
     */
    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long remainder = seconds % 60;
        return minutes > 0 ? minutes + "m " + remainder + "s" : remainder + "s";
    }

    /**
     * The name is upper-cased before the lookup, so "spawner" matches. A result of null or any air
     * type yields the fallback.
     */
    private Material material(String configured, Material fallback) {
        Material material = Material.matchMaterial(configured.toUpperCase(Locale.ROOT));
        return material != null && !material.isAir() ? material : fallback;
    }
}
