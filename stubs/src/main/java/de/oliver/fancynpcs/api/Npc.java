// Stand-in for FancyNpcs, written from the names the plugin looks up by reflection.
package de.oliver.fancynpcs.api;

public final class Npc {
    private final NpcData data;

    public Npc(NpcData data) {
        this.data = data;
    }

    public NpcData getData() {
        return data;
    }
}
