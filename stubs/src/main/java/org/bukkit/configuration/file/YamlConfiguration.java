// Stand-in for Paper's API, written from the plugin's calls: reads and writes YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.standin.StandInLog;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        // Only the values are dumped; Paper's YamlConfiguration also writes the header and keeps
        // comments from the loaded text, which this load and save drop.
        String dump = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options).dump(root);
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException failure) {
            throw new InvalidConfigurationException(failure.getMessage(), failure);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        root.clear();
        if (loaded != null) {
            root.putAll(stringKeys((Map<?, ?>) loaded));
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | InvalidConfigurationException failure) {
                // Failures are printed through StandInLog instead of Paper's server logger, and a
                // missing file is skipped by the isFile check before any read.
                StandInLog.show("[Server] SEVERE: Cannot load " + file + ": " + failure.getMessage());
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (reader) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int read; (read = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, read);
            }
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException failure) {
            StandInLog.show("[Server] SEVERE: Cannot load configuration from stream: " + failure.getMessage());
        }
        return config;
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key),
                value instanceof Map<?, ?> child ? stringKeys(child) : value));
        return result;
    }
}
