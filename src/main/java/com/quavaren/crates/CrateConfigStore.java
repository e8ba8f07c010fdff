/*
 * Declares the load and save operations for a whole crate registry snapshot, both of which may
 * throw IOException.
 */
package com.quavaren.crates;

import java.io.IOException;

public interface CrateConfigStore {
    CrateRegistrySnapshot load() throws IOException;

    void save(CrateRegistrySnapshot snapshot) throws IOException;
}
