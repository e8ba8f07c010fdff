// Stand-in for a Paper server: loads the plugin jar, runs console lines and ticks. Written from the plugin's calls.
package org.bukkit.standin;

import de.oliver.fancynpcs.api.FancyNpcsPlugin;
import de.oliver.fancynpcs.api.Npc;
import de.oliver.fancynpcs.api.NpcData;
import de.oliver.fancynpcs.api.events.NpcInteractEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.EntityFactory;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {
    /**
     * Every arrow deals this fixed damage, where in Minecraft an arrow's damage depends on its
     * speed and the bow's enchantments.
     */
    private static final double ARROW_DAMAGE = 6.0;
    private static final Material FILLER = Material.GRAY_STAINED_GLASS_PANE;

    private final Path serverRoot;
    private final Thread primaryThread = Thread.currentThread();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final EntityFactory entityFactory = new EntityFactory();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final JavaPlugin plugin;
    private final FancyNpcsPlugin fancyNpcs;
    private long currentTick;
    private boolean stopped;

    public StandInServer(Path pluginJarOrClassesDir, Path serverRoot, PrintStream out) {
        this.serverRoot = serverRoot;
        StandInLog.setOutput(out);
        Bukkit.setServer(this);
        worlds.put("world", new World("world"));
        try {
            Files.createDirectories(serverRoot.resolve("plugins"));
            URLClassLoader loader = new URLClassLoader(
                    new URL[] {pluginJarOrClassesDir.toUri().toURL()}, getClass().getClassLoader());
            URL descriptionUrl = loader.findResource("plugin.yml");
            if (descriptionUrl == null) {
                throw new IllegalArgumentException("No plugin.yml in " + pluginJarOrClassesDir);
            }
            PluginDescriptionFile description;
            try (InputStream input = descriptionUrl.openStream()) {
                description = new PluginDescriptionFile(input);
            }
            plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
            init(plugin, description, loader::findResource);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Could not create the plugin's main class", failure);
        }
        PlaceholderAPIPlugin placeholderApi = new PlaceholderAPIPlugin();
        init(placeholderApi, new PluginDescriptionFile("PlaceholderAPI", "2.11.6",
                PlaceholderAPIPlugin.class.getName()), name -> null);
        fancyNpcs = new FancyNpcsPlugin();
        init(fancyNpcs, new PluginDescriptionFile("FancyNpcs", "2.4.0", FancyNpcsPlugin.class.getName()), name -> null);
        enable(placeholderApi);
        enable(fancyNpcs);
        enable(plugin);
        if (!plugin.isEnabled()) {
            StandInLog.show("[Server] WARNING: " + plugin.getName() + " disabled itself while enabling");
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Path.of(args[0]), Path.of("run"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                server.execute(line.strip());
            }
        }
        server.stop();
    }

    private void init(JavaPlugin target, PluginDescriptionFile description, Function<String, URL> resources) {
        target.init(this, description, serverRoot.resolve("plugins").resolve(description.getName()).toFile(),
                resources);
        pluginManager.addPlugin(target);
    }

    private void enable(JavaPlugin target) {
        StandInLog.show("[Server] INFO: Enabling " + target.getDescription().getFullName());
        pluginManager.enablePlugin(target);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            worlds.values().forEach(World::tick);
            scheduler.mainThreadHeartbeat(currentTick);
        }
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (JavaPlugin target : List.of(plugin, fancyNpcs, (JavaPlugin) pluginManager.getPlugin("PlaceholderAPI"))) {
            if (target.isEnabled()) {
                StandInLog.show("[Server] INFO: Disabling " + target.getDescription().getFullName());
                pluginManager.disablePlugin(target);
            }
        }
        StandInLog.show("[Server] INFO: Stopped");
    }

    /** Runs one console line, prints the reply, then lets one tick pass. */
    public void execute(String line) {
        StandInLog.show("> " + line);
        String[] words = line.trim().split("\\s+");
        try {
            run(words, line.trim());
        } catch (RuntimeException failure) {
            StandInLog.show("error: " + failure);
        }
        if (!stopped) {
            tick(1);
        }
    }

    private void run(String[] w, String line) {
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> leave(player(w[1]), false);
            case "kick" -> leave(player(w[1]), true);
            case "cmd" -> command(w[1].equalsIgnoreCase("console") ? console : player(w[1]),
                    Arrays.copyOfRange(w, 2, w.length));
            case "view" -> view(player(w[1]));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 ? w[3] : "left");
            case "drag" -> {
                Player player = player(w[1]);
                report("drag", fire(new InventoryDragEvent(player.getOpenInventory(), Set.of(Integer.parseInt(w[2])))));
            }
            case "close" -> player(w[1]).closeInventory();
            case "chat" -> chat(player(w[1]), rest(line, 2));
            case "give" -> give(player(w[1]), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "move" -> move(player(w[1]).getInventory(), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
            case "inv" -> inventory(player(w[1]));
            case "status" -> status(player(w[1]));
            case "settag" -> setTag(player(w[1]), Integer.parseInt(w[2]), w[3], w[4], rest(line, 5));
            case "consume" -> consume(player(w[1]));
            case "tp" -> {
                Player player = player(w[1]);
                Location at = player.getLocation();
                player.teleport(at.add(Double.parseDouble(w[2]) - at.getX(), Double.parseDouble(w[3]) - at.getY(),
                        Double.parseDouble(w[4]) - at.getZ()));
            }
            case "look" -> player(w[1]).setRotation(Float.parseFloat(w[2]), Float.parseFloat(w[3]));
            case "setblock" -> block(w, 1).setType(material(w[4]));
            case "block" -> StandInLog.show(block(w, 1).getType().name());
            case "break" -> StandInLog.show(player(w[1]).breakBlock(block(w, 2)) ? "broken" : "not broken");
            case "hit" -> {
                Player victim = player(w[2]);
                victim.damage(Double.parseDouble(w[3]), player(w[1]));
                health(victim);
            }
            case "shoot" -> shoot(player(w[1]), player(w[2]));
            case "fall" -> {
                Player victim = player(w[1]);
                victim.damage(new EntityDamageEvent(victim, EntityDamageEvent.DamageCause.FALL, Double.parseDouble(w[2])));
                health(victim);
            }
            case "interact" -> {
                Player player = player(w[1]);
                report("interact", fire(new PlayerInteractEvent(player, held(player), EquipmentSlot.HAND)));
            }
            case "craft" -> craft(player(w[1]), Integer.parseInt(w[2]));
            case "npc" -> npc(w);
            case "papi" -> StandInLog.show(((PlaceholderAPIPlugin) pluginManager.getPlugin("PlaceholderAPI"))
                    .setPlaceholders(getPlayer(w[1]), rest(line, 2)));
            case "tick" -> tick(Integer.parseInt(w[1]) - 1);
            case "stop" -> stop();
            default -> StandInLog.show("unknown console line: " + w[0]);
        }
    }

    private void join(String name, boolean op) {
        if (getPlayer(name) != null && getPlayer(name).getName().equals(name)) {
            StandInLog.show(name + " is already online");
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(name, id, world());
        player.setOp(op);
        players.put(id, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        // This line is fixed text: nothing from the PlayerJoinEvent is read, whereas Paper
        // broadcasts the join message held by the event.
        StandInLog.show("[broadcast] &e" + name + " joined the game");
    }

    private void leave(Player player, boolean kicked) {
        player.closeInventory();
        if (kicked) {
            // Whether the kick event was cancelled is never checked, so the player always leaves;
            // on Paper a cancelled kick keeps the player online.
            pluginManager.callEvent(new PlayerKickEvent(player));
        }
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.remove();
        // As with joining, this is fixed text and ignores any quit message carried by the event.
        StandInLog.show("[broadcast] &e" + player.getName() + " left the game");
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = plugin.getCommand(label.toLowerCase(Locale.ROOT));
        if (command == null || !plugin.isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException | LinkageError failure) {
            StringWriter trace = new StringWriter();
            failure.printStackTrace(new PrintWriter(trace));
            StandInLog.show("[Server] SEVERE: Unhandled exception executing command '" + label + "' in plugin "
                    + plugin.getDescription().getFullName() + "\n" + trace.toString().stripTrailing());
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
    }

    private void view(Player player) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        if (top.getHolder() == player) {
            StandInLog.show(player.getName() + " has no menu open");
            return;
        }
        StandInLog.show(view.getTitle());
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && item.getType() != FILLER) {
                StandInLog.show("slot " + slot + ": " + describe(item, false));
            }
        }
    }

    private void click(Player player, int rawSlot, String kind) {
        InventoryView view = player.getOpenInventory();
        ClickType type = switch (kind) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        int topSize = view.getTopInventory().getSize();
        // Slot types are only approximated: every raw slot in the top inventory or the player's
        // main rows is CONTAINER and every raw slot from topSize + 27 on is QUICKBAR. With a
        // 27-slot menu, raw slots 54 and up count as QUICKBAR. RESULT, FUEL or CRAFTING slots,
        // which Bukkit reports for some inventories, never appear.
        InventoryType.SlotType slotType = rawSlot < 0 ? InventoryType.SlotType.OUTSIDE
                : rawSlot >= topSize + 27 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        report("click", fire(new InventoryClickEvent(view, slotType, rawSlot, type)));
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message);
        Thread chatThread = new Thread(() -> pluginManager.callEvent(event), "Async Chat Thread");
        chatThread.start();
        try {
            chatThread.join();
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        if (!event.isCancelled()) {
            // Only the message is used here. A format or recipient set changed by a listener has
            // no effect, unlike Paper, which formats the line with getFormat and the display name
            // and sends it only to getRecipients.
            broadcastMessage("<" + player.getName() + "> " + event.getMessage());
        }
    }

    private void give(Player player, String materialName, int amount) {
        PlayerInventory inventory = player.getInventory();
        int slot = inventory.firstEmpty();
        if (slot < 0) {
            StandInLog.show(player.getName() + "'s inventory is full");
            return;
        }
        inventory.setItem(slot, new ItemStack(material(materialName), amount));
        StandInLog.show("slot " + slot + ": " + describe(inventory.getItem(slot), true));
    }

    private static void move(PlayerInventory inventory, int from, int to) {
        ItemStack moving = inventory.getItem(from);
        ItemStack replaced = inventory.getItem(to);
        inventory.setItem(to, moving);
        inventory.setItem(from, replaced);
    }

    private void inventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        StandInLog.show(player.getName() + "'s inventory (held slot " + inventory.getHeldItemSlot() + ")");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                StandInLog.show("slot " + slot + ": " + describe(item, true));
            }
        }
    }

    private void status(Player player) {
        StandInLog.show(String.format(Locale.ROOT, "%s: health %.1f/%.1f at %s", player.getName(),
                player.getHealth(), player.getMaxHealth(), player.getLocation()));
        player.getActivePotionEffects().forEach(effect -> StandInLog.show("effect " + effect));
    }

    private void setTag(Player player, int slot, String key, String type, String value) {
        ItemStack item = player.getInventory().getItem(slot);
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = NamespacedKey.fromString(key);
        switch (type.toUpperCase(Locale.ROOT)) {
            case "LONG" -> data.set(namespacedKey, PersistentDataType.LONG, Long.parseLong(value));
            case "INT" -> data.set(namespacedKey, PersistentDataType.INTEGER, Integer.parseInt(value));
            case "STRING" -> data.set(namespacedKey, PersistentDataType.STRING, value);
            default -> throw new IllegalArgumentException("type must be LONG, INT or STRING");
        }
        item.setItemMeta(meta);
        player.getInventory().setItem(slot, item);
        StandInLog.show("slot " + slot + ": " + describe(player.getInventory().getItem(slot), true));
    }

    private void consume(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = held(player);
        if (item == null) {
            StandInLog.show(player.getName() + " holds nothing");
            return;
        }
        boolean cancelled = fire(new PlayerItemConsumeEvent(player, item.clone(), EquipmentSlot.HAND));
        report("consume", cancelled);
        if (!cancelled) {
            ItemStack left = inventory.getItem(inventory.getHeldItemSlot());
            if (left != null) {
                left.setAmount(left.getAmount() - 1);
                inventory.setItem(inventory.getHeldItemSlot(), left.getAmount() > 0 ? left : null);
            }
        }
    }

    private void shoot(Player shooter, Player victim) {
        ItemStack bow = held(shooter);
        if (bow == null || bow.getType() != Material.BOW) {
            StandInLog.show(shooter.getName() + " holds no bow");
            return;
        }
        if (fire(new EntityShootBowEvent(shooter, bow, EquipmentSlot.HAND))) {
            report("shot", true);
            return;
        }
        AbstractArrow arrow = new AbstractArrow(shooter, bow);
        if (fire(new ProjectileLaunchEvent(arrow))) {
            arrow.remove();
            report("launch", true);
            return;
        }
        victim.damage(new EntityDamageByEntityEvent(arrow, victim, EntityDamageEvent.DamageCause.PROJECTILE,
                ARROW_DAMAGE));
        arrow.remove();
        health(victim);
    }

    private void craft(Player player, int slot) {
        ItemStack item = player.getInventory().getItem(slot);
        if (item == null) {
            StandInLog.show("slot " + slot + " is empty");
            return;
        }
        CraftingInventory grid = new CraftingInventory(player);
        grid.setItem(1, item);
        grid.setResult(new ItemStack(item.getType()));
        pluginManager.callEvent(new PrepareItemCraftEvent(grid, player.getOpenInventory()));
        StandInLog.show(grid.getResult() == null ? "craft result cleared"
                : "craft result: " + describe(grid.getResult(), false));
    }

    private void npc(String[] w) {
        if (w[1].equals("create")) {
            fancyNpcs.getNpcManager().registerNpc(new Npc(new NpcData(w[2], w[3])));
            StandInLog.show("npc " + w[2] + " created");
            return;
        }
        Npc npc = fancyNpcs.getNpcManager().getNpcById(w[3]);
        if (npc == null) {
            StandInLog.show("no npc " + w[3]);
            return;
        }
        report("npc click", fire(new NpcInteractEvent(npc, player(w[2]))));
    }

    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        return event instanceof Cancellable cancellable && cancellable.isCancelled();
    }

    private static void report(String what, boolean cancelled) {
        StandInLog.show(what + (cancelled ? " cancelled" : " allowed"));
    }

    private static void health(Player victim) {
        StandInLog.show(String.format(Locale.ROOT, "%s health %.1f", victim.getName(), victim.getHealth()));
    }

    private static ItemStack held(Player player) {
        return player.getInventory().getItem(player.getInventory().getHeldItemSlot());
    }

    private static String describe(ItemStack item, boolean details) {
        StringBuilder text = new StringBuilder(item.getType().name() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return text.toString();
        }
        if (meta.hasDisplayName()) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        if (meta.hasLore()) {
            text.append(" [").append(String.join(" | ", meta.getLore())).append(']');
        }
        if (details && !meta.getEnchants().isEmpty()) {
            List<String> enchants = new ArrayList<>();
            meta.getEnchants().forEach((enchantment, level) -> enchants.add(enchantment.getKey().getKey() + " " + level));
            text.append(" enchants ").append(enchants);
        }
        if (details && !meta.getPersistentDataContainer().getKeys().isEmpty()) {
            text.append(" data ").append(meta.getPersistentDataContainer().getKeys());
        }
        return text.toString();
    }

    private static String rest(String line, int skipWords) {
        String[] parts = line.split("\\s+", skipWords + 1);
        return parts.length > skipWords ? parts[skipWords] : "";
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private World world() {
        return worlds.get("world");
    }

    private Block block(String[] w, int from) {
        return world().getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    /**
     * This returns a snapshot copy, where Bukkit returns an unmodifiable live view of the online
     * players.
     */
    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(String name) {
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                    && player.getName().length() - name.length() < delta) {
                found = player;
                delta = player.getName().length() - name.length();
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title, color, style);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    @Override
    public int broadcastMessage(String message) {
        StandInLog.show("[broadcast] " + message);
        return players.size();
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public EntityFactory getEntityFactory() {
        return entityFactory;
    }
}
