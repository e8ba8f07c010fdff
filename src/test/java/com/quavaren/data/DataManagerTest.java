/*
 * Tests that DataManager reports a failed mutation and leaves player state as it was. A credit
 * that would pass Integer.MAX_VALUE returns OVERFLOW. An exchange whose save throws returns
 * PERSISTENCE_FAILURE with fangs and keys rolled back. An in-memory PlayerDataStore whose save can
 * be made to throw replaces file storage.
 */
package com.quavaren.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class DataManagerTest {
    private final UUID id = UUID.randomUUID();
    private final MemoryStore store = new MemoryStore();
    private final DataManager manager = new DataManager(store, silentLogger());

    @Test
    void creditPastIntMaxOverflowsAndChangesNothing() {
        manager.setFangs(id, Integer.MAX_VALUE);

        // In plain int arithmetic MAX_VALUE plus 1 wraps to MIN_VALUE; the balance must instead
        // stay at MAX_VALUE.
        assertEquals(PlayerDataMutationResult.OVERFLOW, manager.creditFangs(id, 1));
        assertEquals(Integer.MAX_VALUE, manager.getPlayerData(id).getFangs());
    }

    @Test
    void failedSaveRollsMemoryBack() {
        manager.setFangs(id, 10);
        store.failing = true;

        // The exchange changes fangs and keys in memory; once save throws, the balance must be
        // back at 10 and the key map empty.
        assertEquals(PlayerDataMutationResult.PERSISTENCE_FAILURE, manager.exchangeFangsForKey(id, "pup", 1, 4));
        assertEquals(10, manager.getPlayerData(id).getFangs());
        assertEquals(Map.of(), manager.getPlayerData(id).getKeysSnapshot());
    }

    private static Logger silentLogger() {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        return logger;
    }

    /**
     * load returns a fresh PlayerData each time and save keeps nothing; save only throws
     * IOException while failing is set.
     */
    private static final class MemoryStore implements PlayerDataStore {
        private boolean failing;

        @Override
        public PlayerData load(UUID uuid) {
            return new PlayerData(uuid);
        }

        @Override
        public void save(PlayerData data) throws IOException {
            if (failing) {
                throw new IOException("disk full");
            }
        }
    }
}
