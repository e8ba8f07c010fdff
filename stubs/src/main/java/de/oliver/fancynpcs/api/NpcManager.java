// Stand-in for FancyNpcs, written from the names the plugin looks up by reflection.
package de.oliver.fancynpcs.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NpcManager {
    private final Map<String, Npc> npcs = new LinkedHashMap<>();

    public void registerNpc(Npc npc) {
        npcs.put(npc.getData().getId(), npc);
    }

    public Npc getNpcById(String id) {
        return npcs.get(id);
    }

    public Collection<Npc> getAllNpcs() {
        return List.copyOf(npcs.values());
    }
}
