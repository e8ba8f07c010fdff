/*
 * Plugs into SnakeYAML's safe loading so that numbers, timestamps and binary values come out of a
 * document in exact, read-only forms. The constructor replaces the standard handlers for the int,
 * float, timestamp and binary tags. Each replacement still calls the handler it replaced, then
 * checks or converts the result. Integers keep their standard Java type after a length and bounds
 * check, and decimals become BigDecimal. Timestamps become a YamlTimestamp holding the source
 * text, and binary data becomes a YamlBinary.
 */
package com.quavaren.crates;

import java.math.BigDecimal;
import java.util.Locale;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.Construct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

final class ExactYamlConstructor extends SafeConstructor {
    ExactYamlConstructor(LoaderOptions loaderOptions) {
        super(loaderOptions);
        // The standard handlers are read before they are overwritten, so each wrapper can delegate
        // to the stock behaviour.
        Construct standardInteger = yamlConstructors.get(Tag.INT);
        Construct standardFloat = yamlConstructors.get(Tag.FLOAT);
        Construct standardTimestamp = yamlConstructors.get(Tag.TIMESTAMP);
        Construct standardBinary = yamlConstructors.get(Tag.BINARY);
        yamlConstructors.put(Tag.INT, new ConstructBoundedInteger(standardInteger));
        yamlConstructors.put(Tag.FLOAT, new ConstructExactFloat(standardFloat));
        yamlConstructors.put(Tag.TIMESTAMP, new ConstructImmutableTimestamp(standardTimestamp));
        yamlConstructors.put(Tag.BINARY, new ConstructImmutableBinary(standardBinary));
    }

    private static final class ConstructBoundedInteger extends AbstractConstruct {
        private final Construct standardInteger;

        private ConstructBoundedInteger(Construct standardInteger) {
            this.standardInteger = standardInteger;
        }

        @Override
        public Object construct(Node node) {
            // The raw text length is checked first, so the standard handler never parses an
            // overlong literal.
            ExactYamlNumber.requireBoundedLiteral(((ScalarNode) node).getValue(), "YAML integer");
            Object value = standardInteger.construct(node);
            if (!(value instanceof Number number)) {
                throw new CrateValidationException("YAML integer is not numeric");
            }
            // The BigDecimal from fromNumber is discarded; only its bounds check matters, and the
            // original Integer, Long or BigInteger is returned.
            ExactYamlNumber.fromNumber(number, "YAML integer");
            return value;
        }
    }

    private final class ConstructExactFloat extends AbstractConstruct {
        private final Construct standardFloat;

        private ConstructExactFloat(Construct standardFloat) {
            this.standardFloat = standardFloat;
        }

        @Override
        public Object construct(Node node) {
            String rawScalar = ExactYamlNumber.requireBoundedLiteral(
                    constructScalar((ScalarNode) node),
                    "YAML decimal");
            // Underscores are YAML 1.1 digit separators and are stripped before BigDecimal
            // parsing, so 1_000.5 becomes 1000.5.
            String scalar = rawScalar.replace("_", "");
            String unsigned = scalar;
            boolean negative = false;
            if (unsigned.startsWith("-") || unsigned.startsWith("+")) {
                negative = unsigned.startsWith("-");
                unsigned = unsigned.substring(1);
            }
            String lower = unsigned.toLowerCase(Locale.ROOT);
            // Infinity and NaN reach fromNumber through the standard handler, and fromNumber
            // rejects non-finite doubles, so these literals fail to load.
            if (lower.equals(".inf") || lower.equals(".nan")) {
                Object value = standardFloat.construct(node);
                if (!(value instanceof Number number)) {
                    throw new CrateValidationException("YAML decimal is not numeric");
                }
                return ExactYamlNumber.fromNumber(number, "YAML decimal");
            }
            // Sexagesimal form: each colon-separated part multiplies the running total by 60 and
            // then adds itself. For 1:30.5, 0*60+1 gives 1, then 1*60+30.5 gives 90.5. The sign
            // stripped earlier is applied at the end.
            if (unsigned.indexOf(':') >= 0) {
                BigDecimal value = BigDecimal.ZERO;
                for (String component : unsigned.split(":")) {
                    value = value.multiply(BigDecimal.valueOf(60L))
                            .add(new BigDecimal(component));
                }
                return ExactYamlNumber.requireBounded(
                        negative ? value.negate() : value,
                        "YAML decimal");
            }
            // Parses the signed text directly, so -2.50 becomes BigDecimal -2.50 with its scale of
            // 2 kept.
            return ExactYamlNumber.requireBounded(new BigDecimal(scalar), "YAML decimal");
        }
    }

    private final class ConstructImmutableTimestamp extends AbstractConstruct {
        private final Construct standardTimestamp;

        private ConstructImmutableTimestamp(Construct standardTimestamp) {
            this.standardTimestamp = standardTimestamp;
        }

        @Override
        public Object construct(Node node) {
            // The standard handler runs only so that a malformed timestamp is rejected; its result
            // is dropped and the source text is kept instead.
            standardTimestamp.construct(node);
            return new YamlTimestamp(constructScalar((ScalarNode) node));
        }
    }

    private final class ConstructImmutableBinary extends AbstractConstruct {
        private final Construct standardBinary;

        private ConstructImmutableBinary(Construct standardBinary) {
            this.standardBinary = standardBinary;
        }

        @Override
        public Object construct(Node node) {
            // The standard handler decodes the base64 payload to bytes, which are then wrapped.
            return YamlBinary.fromBytes((byte[]) standardBinary.construct(node));
        }
    }
}
