// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package io.papermc.paper.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;

public interface PersistentDataContainerView {
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    Set<NamespacedKey> getKeys();

    boolean isEmpty();
}
