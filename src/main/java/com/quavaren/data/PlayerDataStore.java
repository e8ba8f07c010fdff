/*
 * Loads and saves one player's data by UUID; either call may fail with IOException.
 */
package com.quavaren.data;

import java.io.IOException;
import java.util.UUID;

public interface PlayerDataStore {
    PlayerData load(UUID uuid) throws IOException;

    void save(PlayerData data) throws IOException;
}
