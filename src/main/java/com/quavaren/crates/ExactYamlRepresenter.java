/*
 * Mirrors the constructor on output. A BigDecimal is bounds-checked and written as a plain float
 * scalar. A timestamp keeps its stored text as a plain timestamp scalar. Binary values are written
 * as base64 in a literal block under the binary tag.
 */
package com.quavaren.crates;

import java.math.BigDecimal;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Represent;
import org.yaml.snakeyaml.representer.Representer;

final class ExactYamlRepresenter extends Representer {
    ExactYamlRepresenter(DumperOptions options) {
        super(options);
        // toPlainString avoids exponent notation, so 1E+3 is written as 1000.
        representers.put(BigDecimal.class, (Represent) value -> representScalar(
                Tag.FLOAT,
                ExactYamlNumber.toPlainString((BigDecimal) value, "YAML decimal")));
        representers.put(YamlTimestamp.class, (Represent) value -> representScalar(
                Tag.TIMESTAMP,
                ((YamlTimestamp) value).value(),
                DumperOptions.ScalarStyle.PLAIN));
        representers.put(YamlBinary.class, (Represent) value -> representScalar(
                Tag.BINARY,
                ((YamlBinary) value).base64(),
                DumperOptions.ScalarStyle.LITERAL));
    }
}
