/*
 * Bootstraps the plugin and owns every long-lived service. onEnable validates config.yml and then
 * crates.yml, and disables the plugin if either step fails. Only after both succeed does it build
 * managers, commands, listeners, the optional placeholder bridge and background tasks.
 * reloadDetailed passes a validated config candidate and the crate registry through one
 * coordinator, using publishLiveConfigCandidate as a reversible publish step, and then refreshes
 * AFK zones. onDisable checks each service for null because enabling may have stopped early, and
 * the static instance plus getters give other classes access to the shared state.
 */
package com.quavaren;

import com.quavaren.admin.AdminMenuController;
import com.quavaren.admin.config.AdminConfigFileStore;
import com.quavaren.admin.config.AdminConfigMutationService;
import com.quavaren.api.QuavaRenToolProvider;
import com.quavaren.api.WolfToolProvider;
import com.quavaren.commands.FangsCommand;
import com.quavaren.commands.GiveFangsCommand;
import com.quavaren.commands.KeysCommand;
import com.quavaren.commands.SetAfkZoneCommand;
import com.quavaren.commands.SetFangsCommand;
import com.quavaren.commands.ShopCommand;
import com.quavaren.commands.TakeFangsCommand;
import com.quavaren.commands.QuavaRenAdminCommand;
import com.quavaren.commands.QuavaRenCommand;
import com.quavaren.crates.AtomicFileMover;
import com.quavaren.crates.CrateConfigCodec;
import com.quavaren.crates.CrateConfigReloadCoordinator;
import com.quavaren.crates.CrateRegistry;
import com.quavaren.crates.FileCrateConfigStore;
import com.quavaren.crates.LegacyNpcCaptureService;
import com.quavaren.crates.NpcBindingService;
import com.quavaren.data.DataManager;
import com.quavaren.gui.holder.QuavaRenInventoryShutdown;
import com.quavaren.integrations.OptionalPluginBridge;
import com.quavaren.integrations.OptionalPluginBridgeLoader;
import com.quavaren.integrations.OptionalPluginRegistration;
import com.quavaren.libs.common.tool.SharedToolAbilityListener;
import com.quavaren.listeners.AdminGuiListener;
import com.quavaren.listeners.ChatInputListener;
import com.quavaren.listeners.CratePreviewListener;
import com.quavaren.listeners.FangBoosterListener;
import com.quavaren.listeners.KeysGuiListener;
import com.quavaren.listeners.PhysicalCrateListener;
import com.quavaren.listeners.PlayerJoinListener;
import com.quavaren.listeners.PlayerQuitListener;
import com.quavaren.listeners.PvpRewardListener;
import com.quavaren.listeners.ToolListener;
import com.quavaren.listeners.WolfTransformListener;
import com.quavaren.managers.AfkZoneManager;
import com.quavaren.managers.CrateManager;
import com.quavaren.managers.FangManager;
import com.quavaren.managers.ShopManager;
import com.quavaren.managers.ToolManager;
import com.quavaren.managers.WolfTransformManager;
import com.quavaren.reload.ReloadResult;
import com.quavaren.reload.ReloadStatus;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for QuavaRen
 */
public class QuavaRenPlugin extends JavaPlugin {
    
    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin has been
     * enabled.
     */
    private static QuavaRenPlugin instance;
    private CrateRegistry crateRegistry;
    /**
     * Wraps the same registry instance held in crateRegistry, so a coordinated reload swaps what
     * every reader of getCrateRegistry sees.
     */
    private CrateConfigReloadCoordinator reloadCoordinator;
    /**
     * Created in loadInitialConfig, and reloadDetailed rejects reloads while it is still null.
     */
    private AdminConfigFileStore adminConfigStore;
    private AdminConfigMutationService adminConfigMutationService;
    /**
     * Held as a field because KeysGuiListener must receive this same instance, which requires
     * registerCommands to run before registerListeners.
     */
    private KeysCommand keysCommand;
    private NpcBindingService npcBindingService;
    private LegacyNpcCaptureService legacyNpcCaptureService;
    
    // Managers
    private DataManager dataManager;
    private FangManager fangManager;
    private ShopManager shopManager;
    private WolfTransformManager transformManager;
    private ToolManager toolManager;
    private WolfToolProvider wolfToolProvider;
    private CrateManager crateManager;
    private AfkZoneManager afkZoneManager;
    private AdminMenuController adminMenuController;
    /**
     * Set only when PlaceholderAPI registration succeeded, and onDisable unregisters it only when
     * set.
     */
    private OptionalPluginBridge placeholderBridge;
    /**
     * Built in onEnable rather than inside registerListeners so onDisable can call cleanup on the
     * registered instance.
     */
    private PvpRewardListener pvpRewardListener;
    
    @Override
    public void onEnable() {
        instance = this;

        // Config is loaded first because the crate store created next also reads config.yml, and
        // the admin config store must exist before reloads are possible.
        if (!loadInitialConfig()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        if (!loadInitialCrateRegistry()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // No manager is constructed unless both files loaded, so a startup failure leaves every
        // manager field null.
        dataManager = new DataManager(this);
        transformManager = new WolfTransformManager(this);
        toolManager = new ToolManager(this);
        // Depends on toolManager, so it must follow that construction.
        wolfToolProvider = new QuavaRenToolProvider(toolManager);
        crateManager = new CrateManager(this, crateRegistry);
        fangManager = new FangManager(this);
        shopManager = new ShopManager(this);
        afkZoneManager = new AfkZoneManager(this);
        // Admin config edits call back into reloadDetailed, so every change goes through the same
        // validated, coordinated reload path.
        adminConfigMutationService = new AdminConfigMutationService(
                adminConfigStore,
                this::reloadDetailed);
        adminMenuController = new AdminMenuController(this);
        pvpRewardListener = new PvpRewardListener(this);

        // Commands are registered before listeners because the keys GUI listener reads
        // keysCommand.
        registerCommands();
        registerListeners();

        // The presence check, the bridge factory and the registration step are combined into a
        // status of REGISTERED, SKIPPED or FAILED, which the switch below logs.
        OptionalPluginRegistration.StartResult<OptionalPluginBridge> placeholderStart =
                OptionalPluginRegistration.start(
                        getServer().getPluginManager().isPluginEnabled("PlaceholderAPI"),
                        this::loadPlaceholderBridge,
                        OptionalPluginBridge::register);
        // Only a bridge that actually registered is kept, so shutdown never tries to unregister
        // one that failed.
        placeholderStart.registered().ifPresent(bridge -> placeholderBridge = bridge);
        switch (placeholderStart.status()) {
            case REGISTERED -> getLogger().info("PlaceholderAPI expansion registered.");
            case SKIPPED -> getLogger().warning(
                    "PlaceholderAPI is absent/disabled; its QuavaRen placeholders are unavailable.");
            case FAILED -> placeholderStart.failure().ifPresent(failure -> getLogger().log(
                    Level.WARNING,
                    "PlaceholderAPI integration failed safely; QuavaRen will continue without placeholders.",
                    failure));
            default -> {
                // Other statuses need no log entry.
            }
        }

        // Background tasks start last, after listeners exist; legacyNpcCaptureService was built
        // during crate loading.
        fangManager.startDistribution();
        toolManager.startExpirationChecker();
        legacyNpcCaptureService.start();

        getLogger().info("QuavaRen has been enabled with " + crateRegistry.crates().size()
                + " validated crate definition(s).");
    }

    /**
     * Creates the file store, writes the bundled default when the file is absent, and merges any
     * missing canonical tool enchantments from the bundled copy. It then validates the file and
     * calls reloadConfig so getConfig reflects the disk. LinkageError is caught too, so a
     * class-loading problem disables the plugin instead of escaping onEnable.
     */
    private boolean loadInitialConfig() {
        try {
            Path configFile = getDataFolder().toPath().resolve("config.yml");
            adminConfigStore = new AdminConfigFileStore(configFile, AtomicFileMover.system());
            String bundled;
            try (InputStream input = getResource("config.yml")) {
                // getResource returns null when the jar does not contain the resource, so this
                // becomes an IOException handled by the catch below.
                if (input == null) {
                    throw new IOException("Bundled config.yml resource is missing");
                }
                bundled = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            }
            adminConfigStore.ensureExists(bundled);
            adminConfigStore.mergeMissingCanonicalToolEnchantments(bundled);
            adminConfigStore.loadValidated();
            // Bukkit's reloadConfig re-reads config.yml from disk into the object returned by
            // getConfig.
            reloadConfig();
            return true;
        } catch (IOException | RuntimeException | LinkageError failure) {
            getLogger().log(Level.SEVERE,
                    "QuavaRen cannot start because config.yml could not be materialized/validated. "
                            + "The existing file was not rewritten; fix it and restart.",
                    failure);
            return false;
        }
    }

    private boolean loadInitialCrateRegistry() {
        try {
            Path dataDirectory = getDataFolder().toPath();
            Path cratesFile = dataDirectory.resolve("crates.yml");
            if (!Files.exists(cratesFile)) {
                // With replace set to false, saveResource never overwrites an existing file; it
                // only copies the jar default when the file is missing.
                saveResource("crates.yml", false);
            }
            FileCrateConfigStore store = new FileCrateConfigStore(
                    cratesFile, dataDirectory.resolve("config.yml"), new CrateConfigCodec());
            CrateRegistry loaded = new CrateRegistry(store);
            loaded.reload();
            // Assigned only after reload succeeds, so a failed load leaves crateRegistry null.
            crateRegistry = loaded;
            reloadCoordinator = new CrateConfigReloadCoordinator(loaded);
            // The binding service gets a millisecond clock, a main-thread check and a 60-second
            // duration.
            npcBindingService = new NpcBindingService(
                    loaded,
                    System::currentTimeMillis,
                    Bukkit::isPrimaryThread,
                    Duration.ofSeconds(60));
            legacyNpcCaptureService = new LegacyNpcCaptureService(this, loaded);
            // A backup path is present only when loading migrated an older crates.yml, so the
            // message appears only on that run.
            store.lastMigrationBackup().ifPresent(backup -> getLogger().info(
                    "Migrated crates.yml to schema 2; legacy backup: " + backup));
            return true;
        } catch (IOException | RuntimeException | LinkageError failure) {
            getLogger().log(Level.SEVERE,
                    "QuavaRen cannot start because crates.yml could not be loaded/migrated/validated. "
                            + "No managers or listeners were started; fix the file and restart.",
                    failure);
            return false;
        }
    }
    
    /**
     * Each service is checked for null because onEnable can return after a config or crate failure
     * with most fields unset.
     */
    @Override
    public void onDisable() {
        // Close any QuavaRen-owned top inventory still open by online players.
        QuavaRenInventoryShutdown.closeOwnedTopInventories(
                Bukkit.getOnlinePlayers(),
                player -> player.getOpenInventory().getTopInventory().getHolder(),
                HumanEntity::closeInventory,
                failure -> getLogger().log(Level.WARNING,
                        "Could not close one QuavaRen-owned inventory during shutdown",
                        failure));

        if (placeholderBridge != null) {
            // stop reports an unregister failure as an Optional instead of throwing, so shutdown
            // continues and the field is cleared either way.
            OptionalPluginRegistration.stop(placeholderBridge, OptionalPluginBridge::unregister)
                    .ifPresent(failure -> getLogger().log(Level.WARNING,
                            "PlaceholderAPI expansion could not be unregistered cleanly", failure));
            placeholderBridge = null;
        }
        if (legacyNpcCaptureService != null) {
            legacyNpcCaptureService.stop();
        }
        if (npcBindingService != null) {
            npcBindingService.clear();
        }
        if (adminMenuController != null) {
            adminMenuController.clear();
        }
        if (afkZoneManager != null) {
            afkZoneManager.cleanup();
        }
        if (fangManager != null) {
            fangManager.cleanup();
        }
        if (transformManager != null) {
            transformManager.cleanup();
        }
        if (pvpRewardListener != null) {
            pvpRewardListener.cleanup();
        }
        // Player data is saved after the other services have been torn down.
        if (dataManager != null) {
            dataManager.saveAll();
        }

        // Cancels any scheduler tasks this plugin still owns, including ones the services above
        // did not stop.
        Bukkit.getScheduler().cancelTasks(this);

        getLogger().info("QuavaRen has been disabled.");
    }

    private OptionalPluginBridge loadPlaceholderBridge() {
        // The bridge class is loaded by name through the plugin's class loader, so PlaceholderAPI
        // types are linked only when this factory runs.
        return OptionalPluginBridgeLoader.load(
                getClass().getClassLoader(),
                "com.quavaren.integrations.PlaceholderApiBridge",
                QuavaRenPlugin.class,
                this);
    }
    
    private void registerCommands() {
        // Each name must match a command declared in plugin.yml for getCommand to find it.
        getCommand("fangs").setExecutor(new FangsCommand(this));
        keysCommand = new KeysCommand(this);
        getCommand("keys").setExecutor(keysCommand);
        getCommand("wolfshop").setExecutor(new ShopCommand(this));
        getCommand("givefangs").setExecutor(new GiveFangsCommand(this));
        getCommand("takefangs").setExecutor(new TakeFangsCommand(this));
        getCommand("setfangs").setExecutor(new SetFangsCommand(this));
        getCommand("quavaren").setExecutor(new QuavaRenCommand(this));
        getCommand("setafkzone").setExecutor(new SetAfkZoneCommand(this));
        getCommand("wolflootadmin").setExecutor(new QuavaRenAdminCommand(this));
    }
    
    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        Bukkit.getPluginManager().registerEvents(new WolfTransformListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolListener(this), this);
        // The shared ability listener resolves tools through toolManager and uses its ore-types
        // key, and start runs only after the listener is registered.
        SharedToolAbilityListener sharedToolAbilities = new SharedToolAbilityListener(
                this, toolManager::resolveTool, toolManager.getOreTypesKey());
        Bukkit.getPluginManager().registerEvents(sharedToolAbilities, this);
        sharedToolAbilities.start();
        Bukkit.getPluginManager().registerEvents(new CratePreviewListener(this), this);
        Bukkit.getPluginManager().registerEvents(new FangBoosterListener(this), this);
        Bukkit.getPluginManager().registerEvents(pvpRewardListener, this);
        Bukkit.getPluginManager().registerEvents(new KeysGuiListener(keysCommand), this);
        Bukkit.getPluginManager().registerEvents(new AdminGuiListener(this, adminMenuController), this);
        Bukkit.getPluginManager().registerEvents(new ChatInputListener(this, adminMenuController), this);
        // Kept in a local variable because the same instance also receives the NPC interaction
        // event registered below.
        PhysicalCrateListener crateListener = new PhysicalCrateListener(this);
        Bukkit.getPluginManager().registerEvents(crateListener, this);

        // Register FancyNpcs interact event if available. The event class is looked up
        // reflectively only when the optional plugin is present.
        if (!crateListener.isFancyNpcsAvailable()) {
            // Without the optional NPC plugin, the reflective registration is skipped entirely.
            return;
        }
        try {
            // Loading the event class by name avoids a compile-time dependency, and asSubclass
            // throws ClassCastException if it is not a Bukkit Event, which the catch handles.
            Class<?> rawClass = Class.forName("de.oliver.fancynpcs.api.events.NpcInteractEvent");
            Class<? extends Event> eventClass = rawClass.asSubclass(Event.class);
            // The executor forwards each event to handleNpcEvent at HIGHEST priority, and
            // ignoreCancelled set to true means events already cancelled are not delivered.
            Bukkit.getPluginManager().registerEvent(
                    eventClass,
                    crateListener,
                    EventPriority.HIGHEST,
                    (listener, event) -> crateListener.handleNpcEvent(event),
                    this,
                    true);
            getLogger().info("FancyNPC interaction listener registered with exact stable-ID routing.");
        } catch (ReflectiveOperationException | ClassCastException | LinkageError failure) {
            getLogger().log(Level.WARNING, "Failed to register the soft FancyNPC listener", failure);
        }
    }
    
    /**
     * Reload the plugin configuration, AFK zones, and crates
     */
    public ReloadResult reloadDetailed() {
        // Guards calls made before startup finished creating the store and coordinator, returning
        // a rejected result instead of throwing.
        if (reloadCoordinator == null || adminConfigStore == null) {
            return ReloadResult.rejected(new IllegalStateException(
                    "Reload services are not initialized"));
        }

        // The coordinator receives a loader that validates the file and a publisher that swaps the
        // live config, and it returns APPLIED, REJECTED or another status.
        ReloadResult core = reloadCoordinator.reload(
                adminConfigStore::loadValidated,
                this::publishLiveConfigCandidate);
        if (core.status() != ReloadStatus.APPLIED) {
            // REJECTED means nothing was published, and any other non-applied status means a
            // partial publication could not be rolled back.
            core.failure().ifPresent(failure -> getLogger().log(Level.SEVERE,
                    core.status() == ReloadStatus.REJECTED
                            ? "QuavaRen reload was rejected before coordinated core publication."
                            : "QuavaRen reload could not safely roll back a partial core publication; restart required.",
                    failure));
            return core;
        }

        try {
            // AFK zones refresh only after the core swap succeeded, so a failure here leaves
            // config and crates applied and returns restart-required.
            afkZoneManager.reload();
            getLogger().info("QuavaRen config and crate candidates were validated and applied atomically.");
            return ReloadResult.applied();
        } catch (RuntimeException | LinkageError failure) {
            // Core config and the crate registry were already swapped in one
            // coordinated candidate. AFK zones are cached auxiliary state, so their
            // post-swap failure must not advertise full rollback.
            getLogger().log(Level.SEVERE,
                    "QuavaRen core config/crates were applied, but cached AFK state could "
                            + "not be refreshed; restart required.",
                    failure);
            return ReloadResult.restartRequired(failure);
        }
    }

    public boolean reload() {
        // Collapses the detailed result to true only for APPLIED, so both rejected and
        // restart-required reloads give false.
        return reloadDetailed().status() == ReloadStatus.APPLIED;
    }

    /**
     * Snapshots the live document, installs the candidate and returns a Rollback that reinstalls
     * the snapshot. If installing fails, the snapshot is restored and the original failure
     * rethrown. If that restore also fails, the restore error is attached as suppressed and a
     * PartialPublicationException is thrown. For example, a candidate that fails to parse throws
     * during the probe in replaceLiveConfig, before anything is cleared.
     */
    private CrateConfigReloadCoordinator.Rollback publishLiveConfigCandidate(
            AdminConfigFileStore.ValidatedConfig candidate) throws Exception {
        // Snapshot the current live document so a failed publication can be rolled back.
        String prior = getConfig().saveToString();
        try {
            replaceLiveConfig(candidate.source());
        } catch (Exception | LinkageError failure) {
            try {
                replaceLiveConfig(prior);
            } catch (Exception | LinkageError rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
                // The live config may be left half-replaced; report a partial publication.
                throw new CrateConfigReloadCoordinator.PartialPublicationException(
                        "Live config publication failed and prior state could not be restored",
                        failure);
            }
            throw failure;
        }
        // The coordinator can call this later to undo a publication that succeeded here when a
        // later step of the reload fails.
        return () -> replaceLiveConfig(prior);
    }

    /**
     * Parses into a throwaway configuration first, so malformed YAML throws before the live config
     * is touched. It then removes every top-level key so keys absent from the new source do not
     * survive, and finally loads the source.
     */
    private void replaceLiveConfig(String source) throws Exception {
        // Parse first so an invalid source fails before the live config is cleared.
        YamlConfiguration probe = new YamlConfiguration();
        probe.loadFromString(source);
        // The key set is copied because setting a key to null removes it from the section being
        // iterated.
        for (String key : new HashSet<>(getConfig().getKeys(false))) {
            getConfig().set(key, null);
        }
        getConfig().loadFromString(source);
    }
    
    /**
     * Get the plugin instance
     */
    public static QuavaRenPlugin getInstance() {
        return instance;
    }

    public CrateRegistry getCrateRegistry() {
        // Null when crate loading failed during startup.
        return crateRegistry;
    }

    public NpcBindingService getNpcBindingService() {
        return npcBindingService;
    }
    
    /**
     * Get the data manager
     */
    public DataManager getDataManager() {
        return dataManager;
    }
    
    /**
     * Get the fang manager
     */
    public FangManager getFangManager() {
        return fangManager;
    }
    
    /**
     * Get the shop manager
     */
    public ShopManager getShopManager() {
        return shopManager;
    }
    
    /**
     * Get the transform manager
     */
    public WolfTransformManager getTransformManager() {
        return transformManager;
    }
    
    /**
     * Get the tool manager
     */
    public ToolManager getToolManager() {
        return toolManager;
    }

    public WolfToolProvider getWolfToolProvider() {
        return wolfToolProvider;
    }
    
    /**
     * Get the crate manager
     */
    public CrateManager getCrateManager() {
        return crateManager;
    }
    
    /**
     * Get the AFK zone manager
     */
    public AfkZoneManager getAfkZoneManager() {
        return afkZoneManager;
    }

    public AdminMenuController getAdminMenuController() {
        return adminMenuController;
    }

    public AdminConfigFileStore getAdminConfigStore() {
        return adminConfigStore;
    }

    public AdminConfigMutationService getAdminConfigMutationService() {
        return adminConfigMutationService;
    }
}
