/*
 * Stores each player as a "<uuid>.yml" file in one directory. Loading decodes the file's text,
 * treating a missing file as empty text. Saving re-reads the current file, encodes the data onto
 * that file's parsed root, and decodes the output once more as a check. It then writes the output
 * to a forced temporary file, moves it over the destination with the atomic mover, and forces the
 * directory on a best-effort basis. Because load and save are synchronized on the store, one
 * save's read-encode-write sequence cannot interleave with another call on the same instance.
 */
package com.quavaren.data;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class FilePlayerDataStore implements PlayerDataStore {

    private final Path dataDirectory;
    private final PlayerDataCodec codec;
    private final PlayerDataDurableWriter durableWriter;
    private final PlayerDataAtomicMover atomicMover;

    public FilePlayerDataStore(Path dataDirectory) {
        this(dataDirectory, new PlayerDataCodec(), PlayerDataDurableWriter.system(),
            PlayerDataAtomicMover.system());
    }

    public FilePlayerDataStore(Path dataDirectory, PlayerDataCodec codec,
            PlayerDataAtomicMover atomicMover) {
        this(dataDirectory, codec, PlayerDataDurableWriter.system(), atomicMover);
    }

    public FilePlayerDataStore(Path dataDirectory, PlayerDataCodec codec,
            PlayerDataDurableWriter durableWriter, PlayerDataAtomicMover atomicMover) {
        // The path is made absolute so that file() and the temporary files resolve against a fixed
        // directory.
        this.dataDirectory = Objects.requireNonNull(dataDirectory, "dataDirectory").toAbsolutePath();
        this.codec = Objects.requireNonNull(codec, "codec");
        this.durableWriter = Objects.requireNonNull(durableWriter, "durableWriter");
        this.atomicMover = Objects.requireNonNull(atomicMover, "atomicMover");
    }

    @Override
    public synchronized PlayerData load(UUID uuid) throws IOException {
        Objects.requireNonNull(uuid, "uuid");
        Path file = file(uuid);
        // A missing file is handed to the codec as empty text rather than raising
        // NoSuchFileException.
        return codec.decode(uuid, readCurrentOrAbsent(file)).data();
    }

    @Override
    public synchronized void save(PlayerData data) throws IOException {
        Objects.requireNonNull(data, "data");
        UUID uuid = data.getUUID();
        Path destination = file(uuid);
        // Re-read the current file under the store monitor right before replacement; the encoded
        // output is built on its root and decoded again before anything is written.
        Map<String, Object> root = codec.decode(uuid, readCurrentOrAbsent(destination)).sourceRoot();
        String output = codec.encode(data, root);
        // The decoded result is discarded. If decoding the new output fails, the exception ends
        // save before anything is written.
        codec.decode(uuid, output);
        writeAtomically(destination, output);
    }

    private String readCurrentOrAbsent(Path destination) throws IOException {
        try {
            return Files.readString(destination, StandardCharsets.UTF_8);
        } catch (NoSuchFileException absent) {
            return "";
        }
    }

    private Path file(UUID uuid) {
        return dataDirectory.resolve(uuid + ".yml");
    }

    private void writeAtomically(Path destination, String content) throws IOException {
        Files.createDirectories(dataDirectory);
        // The temporary file is created in the same directory so the move stays on one filesystem.
        // Its name starts with the destination's file name.
        Path temporary = Files.createTempFile(dataDirectory, destination.getFileName().toString(), ".tmp");
        try {
            durableWriter.writeAndForce(temporary, content.getBytes(StandardCharsets.UTF_8));
            atomicMover.move(temporary, destination);
            forceDirectoryBestEffort(dataDirectory);
        } finally {
            // After a successful move the temporary file is gone and this does nothing. After a
            // failure it removes the partial file.
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * Some filesystems do not expose directory channels or metadata sync. The completed file
     * durability barrier has already run, so this improves crash ordering without rejecting an
     * otherwise successful write after the atomic move.
     */
    private void forceDirectoryBestEffort(Path directory) {
        try (FileChannel channel = FileChannel.open(directory, StandardOpenOption.READ)) {
            channel.force(true);
        } catch (IOException | UnsupportedOperationException | SecurityException ignored) {
            // The newly linked destination was already file-synced and atomically renamed.
        }
    }
}
