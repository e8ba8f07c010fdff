package com.quavaren.crates;

import java.util.Base64;
import java.util.Objects;

/** Immutable YAML binary data, held as its Base64 text. */
public record YamlBinary(String base64) {
    public YamlBinary {
        Objects.requireNonNull(base64, "base64");
    }

    public static YamlBinary fromBytes(byte[] bytes) {
        return new YamlBinary(Base64.getEncoder().encodeToString(bytes));
    }
}
