/*
 * Converts a manifest to and from a compact binary form of at most 4096 bytes. The layout is a
 * four-byte magic, a format byte, the definition ID, a version byte and an ability count byte. For
 * each ability it holds the ID, a big-endian two-byte contract version, a parameter count, and
 * pairs of parameter IDs with plain-text numbers. Every string is stored as a one-byte length
 * followed by ASCII. `encode` writes through a fixed-size Writer; `decode` reads through a
 * bounds-checked Reader, checking each limit and rejecting trailing bytes. `matchesExactly`
 * compares claimed bytes with a fresh encoding.
 */
package com.quavaren.customitems.runtime;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class CustomItemManifestCodec {
    static final int MAX_BYTES = 4096;
    /**
     * Every encoding starts with these four bytes, and `decode` rejects input whose first four
     * bytes differ.
     */
    private static final byte[] MAGIC = {'W', 'L', 'C', 'I'};
    private static final int FORMAT_VERSION = 1;

    private CustomItemManifestCodec() {
    }

    static byte[] encode(CustomItemManifest trusted) {
        Objects.requireNonNull(trusted, "trusted");
        Writer writer = new Writer();
        writer.writeBytes(MAGIC);
        writer.writeU8(FORMAT_VERSION);
        writer.writeAscii(trusted.definitionId());
        writer.writeU8(trusted.version());
        writer.writeU8(trusted.abilities().size());
        for (CustomItemManifest.Ability ability : trusted.abilities()) {
            writer.writeAscii(ability.id());
            writer.writeU16(ability.contractVersion());
            writer.writeU8(ability.parameters().size());
            for (Map.Entry<String, BigDecimal> parameter : ability.parameters().entrySet()) {
                writer.writeAscii(parameter.getKey());
                // `toPlainString` writes the number without exponent notation; `decode` reads it
                // back through `parseCanonicalNumber`.
                writer.writeAscii(parameter.getValue().toPlainString());
            }
        }
        return writer.toByteArray();
    }

    /**
     * The checks run in stream order: size, magic, format, ID, version, ability count, then each
     * ability. Any failure throws CustomItemManifestException, and a read past the end reports a
     * truncated manifest.
     */
    static CustomItemManifestHint decode(byte[] claimed) {
        Objects.requireNonNull(claimed, "claimed");
        if (claimed.length > MAX_BYTES) {
            throw new CustomItemManifestException("Manifest exceeds " + MAX_BYTES + " bytes");
        }
        Reader reader = new Reader(claimed);
        for (byte expected : MAGIC) {
            if (reader.readU8() != Byte.toUnsignedInt(expected)) {
                throw new CustomItemManifestException("Invalid custom item manifest magic");
            }
        }
        if (reader.readU8() != FORMAT_VERSION) {
            throw new CustomItemManifestException("Unsupported custom item manifest format");
        }
        String definitionId = reader.readId("Definition ID");
        int version = reader.readU8();
        if (version < 1 || version > CustomItemManifest.MAX_VERSION) {
            throw new CustomItemManifestException("Invalid definition version");
        }
        int abilityCount = reader.readU8();
        if (abilityCount > CustomItemManifest.MAX_ABILITIES) {
            throw new CustomItemManifestException("Invalid ability count");
        }

        List<CustomItemManifestHint.Ability> abilities = new ArrayList<>(abilityCount);
        HashSet<String> abilityIds = new HashSet<>();
        for (int abilityIndex = 0; abilityIndex < abilityCount; abilityIndex++) {
            String abilityId = reader.readId("Ability ID");
            if (!abilityIds.add(abilityId)) {
                throw new CustomItemManifestException("Duplicate ability ID: " + abilityId);
            }
            int contractVersion = reader.readU16();
            // The unsigned two-byte read already limits the contract version to 65,535, so only
            // zero needs rejecting here.
            if (contractVersion < 1) {
                throw new CustomItemManifestException("Invalid ability contract version");
            }
            int parameterCount = reader.readU8();
            if (parameterCount > CustomItemManifest.MAX_PARAMETERS) {
                throw new CustomItemManifestException("Invalid parameter count");
            }
            LinkedHashMap<String, BigDecimal> parameters =
                    new LinkedHashMap<>(parameterCount);
            for (int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++) {
                String parameterId = reader.readId("Parameter ID");
                String numberText = reader.readAscii(1, CustomItemManifestFields.MAX_NUMBER_BYTES, "Parameter value");
                BigDecimal value = CustomItemManifestFields.parseCanonicalNumber(
                        numberText,
                        "Parameter " + parameterId);
                if (parameters.put(parameterId, value) != null) {
                    throw new CustomItemManifestException("Duplicate parameter ID: " + parameterId);
                }
            }
            abilities.add(new CustomItemManifestHint.Ability(
                    abilityId,
                    contractVersion,
                    parameters));
        }
        // Once every declared field is read, the position must equal the array length; even one
        // extra byte rejects the input.
        if (reader.hasRemaining()) {
            throw new CustomItemManifestException("Trailing bytes after custom item manifest");
        }
        return new CustomItemManifestHint(definitionId, version, abilities);
    }

    /**
     * The check is byte for byte, so a different parameter order or different number text fails
     * even when the values are numerically equal.
     */
    static boolean matchesExactly(byte[] claimed, CustomItemManifest trusted) {
        return Arrays.equals(claimed, encode(trusted));
    }

    private static final class Writer {
        /**
         * The buffer is allocated at the full maximum, and `toByteArray` trims it to the bytes
         * actually written.
         */
        private final byte[] bytes = new byte[MAX_BYTES];
        private int position;

        void writeU8(int value) {
            if (value < 0 || value > 0xff) {
                throw new CustomItemManifestException("Unsigned byte value is out of range");
            }
            ensureCapacity(1);
            bytes[position++] = (byte) value;
        }

        /**
         * Big-endian order: 300 is written as 0x01 then 0x2C.
         */
        void writeU16(int value) {
            if (value < 0 || value > 0xffff) {
                throw new CustomItemManifestException("Unsigned short value is out of range");
            }
            ensureCapacity(2);
            bytes[position++] = (byte) (value >>> 8);
            bytes[position++] = (byte) value;
        }

        /**
         * The length goes in one unsigned byte, so a string that encodes to more than 255 bytes
         * throws in `writeU8`.
         */
        void writeAscii(String value) {
            byte[] encoded = value.getBytes(StandardCharsets.US_ASCII);
            writeU8(encoded.length);
            writeBytes(encoded);
        }

        void writeBytes(byte[] value) {
            ensureCapacity(value.length);
            System.arraycopy(value, 0, bytes, position, value.length);
            position += value.length;
        }

        byte[] toByteArray() {
            return Arrays.copyOf(bytes, position);
        }

        /**
         * The check is written as position > MAX_BYTES - additional so that adding the two can
         * never overflow an int.
         */
        private void ensureCapacity(int additional) {
            if (additional < 0 || position > MAX_BYTES - additional) {
                throw new CustomItemManifestException("Manifest exceeds " + MAX_BYTES + " bytes");
            }
        }
    }

    private static final class Reader {
        private final byte[] bytes;
        private int position;

        Reader(byte[] bytes) {
            this.bytes = bytes;
        }

        int readU8() {
            requireRemaining(1);
            return Byte.toUnsignedInt(bytes[position++]);
        }

        int readU16() {
            requireRemaining(2);
            return (Byte.toUnsignedInt(bytes[position++]) << 8)
                    | Byte.toUnsignedInt(bytes[position++]);
        }

        String readId(String label) {
            return CustomItemManifestFields.requireId(readAscii(1, CustomItemManifestFields.MAX_ID_BYTES, label), label);
        }

        /**
         * The length byte is range-checked before the payload. Any byte with its high bit set,
         * which reads as negative as a signed byte, is rejected as non-ASCII.
         */
        String readAscii(int minimumLength, int maximumLength, String label) {
            int length = readU8();
            if (length < minimumLength || length > maximumLength) {
                throw new CustomItemManifestException(label + " has an invalid byte length");
            }
            requireRemaining(length);
            for (int index = position; index < position + length; index++) {
                if (bytes[index] < 0) {
                    throw new CustomItemManifestException(label + " must be ASCII");
                }
            }
            String decoded = new String(bytes, position, length, StandardCharsets.US_ASCII);
            position += length;
            return decoded;
        }

        boolean hasRemaining() {
            return position != bytes.length;
        }

        private void requireRemaining(int count) {
            // The check is written as position > length - count to avoid int overflow. A negative
            // count is rejected outright.
            if (count < 0 || position > bytes.length - count) {
                throw new CustomItemManifestException("Truncated custom item manifest");
            }
        }
    }
}
