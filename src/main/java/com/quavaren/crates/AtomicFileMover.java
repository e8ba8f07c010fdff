package com.quavaren.crates;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Moves a file into place, atomically replacing any existing target. */
@FunctionalInterface
public interface AtomicFileMover {
    void move(Path source, Path target) throws IOException;

    static AtomicFileMover system() {
        return (source, target) -> Files.move(
            source,
            target,
            StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING);
    }
}
