// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads entity snapshots from SNBT text; only the entity id is taken from it. */
public class EntityFactory {
    private static final Pattern ID = Pattern.compile("\\bid\\s*:\\s*\"([^\"]+)\"");

    public EntitySnapshot createEntitySnapshot(String input) {
        // Takes the first id found, even a nested one.
        Matcher matcher = ID.matcher(input);
        if (matcher.find()) {
            for (EntityType type : EntityType.values()) {
                if (type.getKey().toString().equals(matcher.group(1))) {
                    return new EntitySnapshot(type);
                }
            }
        }
        throw new IllegalArgumentException("Could not parse entity snapshot: " + input);
    }
}
