/*
 * Reads crates.yml and the main config text and hands both to the codec. When the codec reports a
 * legacy layout, the original crates file is copied to a timestamped .bak sibling, the re-encoded
 * snapshot is written over it, and the backup path is remembered. Saving encodes a snapshot and
 * writes it through the atomic mover with a ".tmp" suffix. The public methods synchronize on the
 * store, so a migrating load and a save cannot interleave.
 */
package com.quavaren.crates;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

/** Reads and atomically writes crates.yml, migrating a legacy file once with a backup of the original. */
public final class FileCrateConfigStore implements CrateConfigStore {
    private final Path cratesFile;
    private final Path mainConfigFile;
    private final CrateConfigCodec codec;
    private final AtomicFileMover mover = AtomicFileMover.system();
    private Path lastMigrationBackup;

    public FileCrateConfigStore(Path cratesFile, Path mainConfigFile, CrateConfigCodec codec) {
        this.cratesFile = Objects.requireNonNull(cratesFile, "cratesFile").toAbsolutePath();
        this.mainConfigFile = Objects.requireNonNull(mainConfigFile, "mainConfigFile").toAbsolutePath();
        this.codec = Objects.requireNonNull(codec, "codec");
    }

    @Override
    public synchronized CrateRegistrySnapshot load() throws IOException {
        String crates = Files.readString(cratesFile, StandardCharsets.UTF_8);
        // A missing main config is decoded as empty text, but crates.yml must exist, because
        // readString throws when it does not.
        String mainConfig = Files.exists(mainConfigFile)
                ? Files.readString(mainConfigFile, StandardCharsets.UTF_8) : "";
        DecodedCrateConfig decoded = codec.decode(crates, mainConfig);
        if (decoded.migrated()) {
            String migrated = codec.encode(decoded.snapshot());
            Path backup = cratesFile.resolveSibling(
                    cratesFile.getFileName() + ".legacy-" + System.currentTimeMillis() + ".bak");
            // The copy is made before the rewrite, so the pre-migration text survives a failed
            // write; lastMigrationBackup is set only after the write succeeds.
            Files.copy(cratesFile, backup);
            write(migrated);
            lastMigrationBackup = backup;
        }
        return decoded.snapshot();
    }

    @Override
    public synchronized void save(CrateRegistrySnapshot snapshot) throws IOException {
        write(codec.encode(Objects.requireNonNull(snapshot, "snapshot")));
    }

    public synchronized Optional<Path> lastMigrationBackup() {
        return Optional.ofNullable(lastMigrationBackup);
    }

    private void write(String content) throws IOException {
        mover.writeAtomically(cratesFile, content, ".tmp");
    }
}
