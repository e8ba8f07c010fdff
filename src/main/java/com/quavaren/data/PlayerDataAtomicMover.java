package com.quavaren.data;

import com.quavaren.crates.AtomicFileMover;

import java.io.IOException;
import java.nio.file.Path;

/** Moves a written player-data file into place, atomically replacing any existing target. */
@FunctionalInterface
public interface PlayerDataAtomicMover {
    void move(Path source, Path target) throws IOException;

    static PlayerDataAtomicMover system() {
        return AtomicFileMover.system()::move;
    }
}
