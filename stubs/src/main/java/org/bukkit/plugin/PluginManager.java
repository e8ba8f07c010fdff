// Stand-in for Paper's API, written from the plugin's calls: holds plugins and delivers events by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                                EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /**
     * Bukkit fires a PluginEnableEvent once a plugin has enabled; this stub fires no such event.
     */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable failure) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", failure);
            disablePlugin(plugin);
        }
    }

    /**
     * No PluginDisableEvent is fired here, unlike Bukkit.
     */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable failure) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", failure);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        registrations.removeIf(registration -> registration.plugin() == plugin);
    }

    /**
     * Bukkit throws IllegalPluginAccessException when the plugin is not enabled; this stub
     * registers listeners for a disabled plugin too.
     */
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0]) || method.isBridge()) {
                continue;
            }
            method.setAccessible(true);
            Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
            registerEvent(type, listener, handler.priority(), (target, event) -> {
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException failure) {
                    throw new EventException(failure.getCause());
                } catch (IllegalAccessException failure) {
                    throw new EventException(failure);
                }
            }, plugin, handler.ignoreCancelled());
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        registrations.add(new Registration(event, listener, priority, executor, plugin, ignoreCancelled));
    }

    /**
     * Bukkit throws IllegalStateException when a synchronous event is fired off the main thread or
     * an asynchronous one on it; this stub delivers either kind on any thread.
     */
    public void callEvent(Event event) {
        List<Registration> matching = new ArrayList<>();
        for (Registration registration : registrations) {
            if (registration.type().isAssignableFrom(event.getClass())) {
                matching.add(registration);
            }
        }
        matching.sort(Comparator.comparing(Registration::priority));
        for (Registration registration : matching) {
            if (registration.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (EventException | RuntimeException | LinkageError failure) {
                Throwable cause = failure instanceof EventException && failure.getCause() != null
                        ? failure.getCause() : failure;
                registration.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + registration.plugin().getDescription().getFullName(), cause);
            }
        }
    }
}
