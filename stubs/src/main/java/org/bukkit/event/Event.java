// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.event;

public abstract class Event {
    public Event() {
    }

    /** Whether the event runs off the main thread; nothing here reads it. */
    public Event(boolean isAsync) {
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
