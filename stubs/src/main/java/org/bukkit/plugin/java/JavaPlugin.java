// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Function<String, URL> resources;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    /** Called once by the stand-in server right after construction, as Bukkit's plugin loader does. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder,
                           Function<String, URL> resources) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.resources = resources;
        this.logger = new PluginLogger(description.getName());
        description.getCommands().forEach((name, entry) -> commands.put(name, new PluginCommand(name, entry, this)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        // Only a plugin.yml command whose key is all lower case can match, and aliases are never
        // found, while Bukkit looks the name up in the server's command map, aliases included.
        return commands.get(name.toLowerCase());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public InputStream getResource(String filename) {
        URL url = resources.apply(filename);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException failure) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        InputStream input = getResource(resourcePath);
        if (input == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File target = new File(dataFolder, resourcePath);
        try (input) {
            if (target.exists() && !replace) {
                logger.warning("Could not save " + target.getName() + " to " + target
                        + " because " + target.getName() + " already exists.");
                return;
            }
            Files.createDirectories(target.toPath().getParent());
            Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException failure) {
            logger.log(Level.SEVERE, "Could not save " + target.getName() + " to " + target, failure);
        }
    }
}
