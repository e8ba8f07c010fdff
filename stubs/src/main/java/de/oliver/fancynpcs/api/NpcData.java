// Stand-in for FancyNpcs, written from the names the plugin looks up by reflection.
package de.oliver.fancynpcs.api;

public final class NpcData {
    private final String id;
    private final String name;

    public NpcData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
