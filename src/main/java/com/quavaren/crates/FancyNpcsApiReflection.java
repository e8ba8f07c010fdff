/*
 * Finds the NPC manager of the NPC plugin by resolving its classes by name at runtime. It tries
 * each known plugin class name in order, calls that class's static get method, then calls
 * getNpcManager on the result. The package-private constructor accepts another ClassLookup in
 * place of Class.forName.
 */
package com.quavaren.crates;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class FancyNpcsApiReflection {
    private static final List<String> PLUGIN_CLASS_NAMES = List.of(
            "de.oliver.fancynpcs.api.FancyNpcsPlugin",
            "de.oliver.fancynpcs.FancyNpcsPlugin");

    private final ClassLookup classes;

    public FancyNpcsApiReflection() {
        this(Class::forName);
    }

    FancyNpcsApiReflection(ClassLookup classes) {
        this.classes = Objects.requireNonNull(classes, "classes");
    }

    public Optional<Object> findNpcManager() throws ReflectiveOperationException {
        for (String className : PLUGIN_CLASS_NAMES) {
            Class<?> pluginClass;
            try {
                pluginClass = classes.load(className);
            } catch (ClassNotFoundException ignored) {
                // A missing class moves on to the next name; other reflection failures propagate
                // to the caller.
                continue;
            }
            Object fancyPlugin = pluginClass.getMethod("get").invoke(null);
            // Once a class loads, no further names are tried, even if get returns null.
            if (fancyPlugin == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(fancyPlugin.getClass().getMethod("getNpcManager").invoke(fancyPlugin));
        }
        return Optional.empty();
    }

    @FunctionalInterface
    interface ClassLookup {
        Class<?> load(String className) throws ClassNotFoundException;
    }
}
