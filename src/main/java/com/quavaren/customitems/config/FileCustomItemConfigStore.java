/*
 * Reads and writes the custom-item definition file. prepareLoad captures the file's bytes or its
 * absence, decodes them into a candidate snapshot and returns a PreparedLoad whose completion
 * re-reads the file and fails if existence or bytes changed since the capture. save encodes a
 * snapshot, writes it to a temporary file beside the target and hands it to the atomic mover.
 * Reads and encoded writes are capped at 1,048,576 bytes, and reads are decoded as strict UTF-8.
 * prepareLoad, save and the completion step lock the same instance, so on one store they never
 * overlap.
 */
package com.quavaren.customitems.config;

import com.quavaren.customitems.definition.CustomItemConfigSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

/**
 * Filesystem persistence for the custom-item definition file.
 *
 * <p>Reads are size-bounded and strictly UTF-8 decoded. A prepared load is completed only if the
 * file content is still the one captured during preparation. Saves write a temporary file and move
 * it into place.
 */
public final class FileCustomItemConfigStore implements CustomItemConfigStore {
  private static final int READ_BUFFER_BYTES = 8 * 1024;

  private final Path configFile;
  private final CustomItemConfigCodec codec;
  private final CustomItemAtomicFileMover atomicFileMover;

  public FileCustomItemConfigStore(Path configFile) {
    this(configFile, new CustomItemConfigCodec());
  }

  public FileCustomItemConfigStore(Path configFile, CustomItemConfigCodec codec) {
    this(configFile, codec, CustomItemAtomicFileMover.system());
  }

  FileCustomItemConfigStore(
      Path configFile,
      CustomItemConfigCodec codec,
      CustomItemAtomicFileMover atomicFileMover) {
    // Made absolute so a bare name such as items.yml still has a parent directory; a filesystem
    // root has no file name and is rejected.
    Path absolute = Objects.requireNonNull(configFile, "configFile").toAbsolutePath();
    if (absolute.getFileName() == null || absolute.getParent() == null) {
      throw new IllegalArgumentException("Custom-item config path must name a file");
    }
    this.configFile = absolute;
    this.codec = Objects.requireNonNull(codec, "codec");
    this.atomicFileMover = Objects.requireNonNull(atomicFileMover, "atomicFileMover");
  }

  @Override
  public synchronized PreparedLoad prepareLoad() throws IOException {
    CapturedFile captured = capture();
    // A missing file yields an empty snapshot rather than an error; decoding and codec failures
    // propagate out of prepareLoad.
    CustomItemConfigSnapshot candidate = captured.exists()
        ? codec.decode(decodeUtf8(captured.bytes()))
        : CustomItemConfigSnapshot.empty();
    return new PreparedLoad(
        candidate, () -> completePreparedLoad(captured));
  }

  private synchronized void completePreparedLoad(CapturedFile expected) throws IOException {
    CapturedFile current = capture();
    // Two missing captures count as the same content; a file created after a missing capture, or
    // any byte change, fails.
    if (!expected.sameContent(current)) {
      throw new IOException(
          "Custom-item reload source changed during preparation: " + configFile);
    }
  }

  @Override
  public synchronized void save(CustomItemConfigSnapshot snapshot) throws IOException {
    String encoded = codec.encode(Objects.requireNonNull(snapshot, "snapshot"));
    byte[] bytes = encoded.getBytes(StandardCharsets.UTF_8);
    // Matches the read limit, so any file saved here can be read back by capture.
    if (bytes.length > 1_048_576) {
      throw new IOException("Encoded custom-item config exceeds the UTF-8 byte limit");
    }

    Path parent = configFile.toAbsolutePath().getParent();
    Files.createDirectories(parent);
    // Created in the target's own directory, with the target's file name followed by a dot as
    // prefix and .tmp as suffix.
    Path temporary =
        Files.createTempFile(parent, configFile.getFileName() + ".", ".tmp");
    try {
      Files.write(temporary, bytes);
      atomicFileMover.move(temporary, configFile);
    } finally {
      // Removes the temporary file when writing or moving failed; deleteIfExists does nothing once
      // the file has been moved away.
      Files.deleteIfExists(temporary);
    }
  }

  private CapturedFile capture() throws IOException {
    final long observedSize;
    try {
      // Only a missing file at this step counts as absent; if it disappears before it is opened,
      // the resulting IOException propagates.
      observedSize = Files.size(configFile);
    } catch (NoSuchFileException absent) {
      return CapturedFile.missing();
    }
    return CapturedFile.existing(
        readObservedExisting(observedSize, () -> Files.newInputStream(configFile)));
  }

  static byte[] readObservedExisting(
      long observedSize,
      InputStreamOpener opener)
      throws IOException {
    Objects.requireNonNull(opener, "opener");
    try (InputStream input = opener.open()) {
      return readBounded(input, observedSize);
    }
  }

  static byte[] readBounded(InputStream input, long observedSize) throws IOException {
    Objects.requireNonNull(input, "input");
    if (observedSize < 0L) {
      throw new IOException("Custom-item config reported a negative file size");
    }
    // Rejected from the reported size before any byte is read.
    if (observedSize > 1_048_576L) {
      throw new IOException("Custom-item config exceeds the UTF-8 byte limit");
    }

    // Initial capacity never exceeds 8 KiB, whatever size is reported.
    int initialCapacity = (int) Math.min(
        observedSize,
        READ_BUFFER_BYTES);
    ByteArrayOutputStream captured = new ByteArrayOutputStream(initialCapacity);
    byte[] buffer = new byte[READ_BUFFER_BYTES];
    int total = 0;
    int read;
    while ((read = input.read(buffer)) != -1) {
      if (read == 0) {
        continue;
      }
      // Written as a subtraction so total + read cannot overflow; it also catches a file that grew
      // after its size was taken, e.g. total 1,044,480 with a read of 8,192 exceeds the 4,096
      // bytes left and fails.
      if (read > 1_048_576 - total) {
        throw new IOException("Custom-item config grew beyond the UTF-8 byte limit while reading");
      }
      captured.write(buffer, 0, read);
      total += read;
    }
    return captured.toByteArray();
  }

  private static String decodeUtf8(byte[] bytes) throws IOException {
    // REPORT makes malformed or unmappable bytes throw a CharacterCodingException, an IOException,
    // instead of being replaced with U+FFFD.
    return StandardCharsets.UTF_8.newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT)
        .decode(ByteBuffer.wrap(bytes))
        .toString();
  }

  @FunctionalInterface
  interface InputStreamOpener {
    InputStream open() throws IOException;
  }

  private static final class CapturedFile {
    private final boolean exists;
    private final byte[] bytes;

    private CapturedFile(boolean exists, byte[] bytes) {
      this.exists = exists;
      // Copied on the way in and again by bytes(), so no caller can alter the captured content
      // used by sameContent.
      this.bytes = Objects.requireNonNull(bytes, "bytes").clone();
    }

    static CapturedFile missing() {
      return new CapturedFile(false, new byte[0]);
    }

    static CapturedFile existing(byte[] bytes) {
      return new CapturedFile(true, bytes);
    }

    boolean exists() {
      return exists;
    }

    byte[] bytes() {
      return bytes.clone();
    }

    boolean sameContent(CapturedFile other) {
      // Compares array contents, not references.
      return other != null && exists == other.exists && Arrays.equals(bytes, other.bytes);
    }
  }
}
