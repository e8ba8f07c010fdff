// Stand-in for Paper's API, written from the plugin's calls: values under dotted paths in nested maps.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;

/**
 * Sections are plain nested LinkedHashMaps here, so get on a section path returns a Map, where
 * Paper returns a ConfigurationSection; values are read by splitting the path on dots and walking
 * those maps.
 */
public abstract class FileConfiguration {
    protected final Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public Object get(String path, Object def) {
        Object value = find(path);
        return value == null ? def : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], value);
        }
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    public String getString(String path) {
        Object def = defaults == null ? null : defaults.get(path);
        return getString(path, def == null ? null : String.valueOf(def));
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String path) {
        return getInt(path, get(path) instanceof Number number ? number.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, get(path) instanceof Number number ? number.longValue() : 0L);
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, get(path) instanceof Boolean flag && flag);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean flag ? flag : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object current = root;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(part);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static void collectKeys(Map<String, Object> section, String prefix, boolean deep, Set<String> keys) {
        section.forEach((key, value) -> {
            keys.add(prefix + key);
            if (deep && value instanceof Map) {
                collectKeys((Map<String, Object>) value, prefix + key + ".", true, keys);
            }
        });
    }
}
