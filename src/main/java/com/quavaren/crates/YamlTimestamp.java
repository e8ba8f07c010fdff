package com.quavaren.crates;

import java.util.Objects;

/** A YAML timestamp kept as its exact source text. */
public record YamlTimestamp(String value) {
    public YamlTimestamp {
        Objects.requireNonNull(value, "value");
    }
}
