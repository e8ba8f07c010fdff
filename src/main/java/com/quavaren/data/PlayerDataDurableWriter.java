/*
 * Writes a byte array to a file and forces it to the storage device before returning; system()
 * opens the file with create, truncate and write.
 */
package com.quavaren.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** Writes all bytes to a file and forces them to the storage device. */
@FunctionalInterface
public interface PlayerDataDurableWriter {
    void writeAndForce(Path file, byte[] content) throws IOException;

    static PlayerDataDurableWriter system() {
        return (file, content) -> {
            try (FileChannel channel = FileChannel.open(file, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
                ByteBuffer buffer = ByteBuffer.wrap(content);
                // A single channel write may write fewer bytes than remain, so the loop runs until
                // the buffer is drained.
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
                // force(true) flushes the file's metadata as well as its content.
                channel.force(true);
            }
        };
    }
}
