package com.quavaren.crates;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

    /** Writes the text to a temporary file beside the target, then moves it into place. */
    default void writeAtomically(Path target, String content, String temporarySuffix) throws IOException {
        // Resolved to an absolute path first so a bare file name still gets its parent directory.
        Path parent = target.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // The temporary file sits in the target's directory, so the move stays within one file
        // system, where an atomic replace is possible.
        Path temporary = Files.createTempFile(parent, target.getFileName().toString(), temporarySuffix);
        try {
            Files.writeString(temporary, content, StandardCharsets.UTF_8);
            move(temporary, target);
        } finally {
            // After a successful move the temporary path is gone, so this only removes leftovers
            // from a failed write or move.
            Files.deleteIfExists(temporary);
        }
    }
}
