/*
 * Builds the YAML instance and provides the structural check that DeepData runs before copying.
 * create wires in the exact constructor and representer and turns off collection aliases in the
 * loader options it receives. requireTree walks a map, list or set graph depth first, sharing one
 * GraphBudget across the whole walk. The limits on depth, collection count, scalar count and total
 * scalar text therefore apply to the tree as a whole, not per branch.
 */
package com.quavaren.crates;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

/** Shared exact-numeric and complexity-bounded YAML I/O configuration. */
public final class ExactYamlSupport {
    private static final int MAX_GRAPH_DEPTH = 64;
    private static final int MAX_COLLECTION_NODES = 10_000;
    private static final int MAX_SCALAR_NODES = 100_000;
    private static final long MAX_AGGREGATE_SCALAR_CODE_POINTS = 1_000_000L;

    private ExactYamlSupport() {
    }

    public static Yaml create(DumperOptions dumperOptions, LoaderOptions loaderOptions) {
        // This changes the caller's LoaderOptions; with a limit of zero, SnakeYAML refuses any
        // alias to a collection while loading.
        loaderOptions.setMaxAliasesForCollections(0);
        return new Yaml(
                new ExactYamlConstructor(loaderOptions),
                new ExactYamlRepresenter(dumperOptions),
                dumperOptions,
                loaderOptions);
    }

    public static void requireTree(Object root, String label) {
        // Each call starts a fresh budget, so separate checks do not share counts.
        requireTree(root, label, new GraphBudget(), 0);
    }

    /** Rejects aliases/cycles and enforces shared structural and scalar-work budgets. */
    private static void requireTree(Object value, String label, GraphBudget budget, int depth) {
        // Anything that is not a map, list or set counts as a scalar, including null and map keys.
        if (!(value instanceof Map<?, ?>) && !(value instanceof List<?>) && !(value instanceof Set<?>)) {
            budget.addScalar(value, label);
            return;
        }
        // Depth is checked only for collections: the root is depth 0, so a collection at depth 64
        // passes and one at depth 65 fails.
        if (depth > MAX_GRAPH_DEPTH) {
            throw new CrateValidationException(label + " nesting exceeds the safe limit");
        }
        // Identity is tracked, not equality, so two equal but distinct lists pass. The same list
        // object appearing twice, as an alias or a cycle, is rejected.
        if (budget.seenCollections.put(value, Boolean.TRUE) != null) {
            throw new CrateValidationException(label + " cannot contain collection aliases or cycles");
        }
        if (++budget.collectionNodes > MAX_COLLECTION_NODES) {
            throw new CrateValidationException(label + " contains too many collections");
        }
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys are walked too, so they count toward the scalar budgets.
                requireTree(entry.getKey(), label, budget, depth + 1);
                requireTree(entry.getValue(), label, budget, depth + 1);
            }
        } else if (value instanceof List<?> list) {
            for (Object child : list) {
                requireTree(child, label, budget, depth + 1);
            }
        } else {
            for (Object child : (Set<?>) value) {
                requireTree(child, label, budget, depth + 1);
            }
        }
    }

    /** Aggregate work budget shared across one tree check. */
    private static final class GraphBudget {
        private final IdentityHashMap<Object, Boolean> seenCollections = new IdentityHashMap<>();
        /**
         * Caches each scalar object's length by identity, so a repeated object is measured once
         * but its length is still added at every occurrence.
         */
        private final IdentityHashMap<Object, Integer> scalarLengths = new IdentityHashMap<>();
        private int collectionNodes;
        private int scalarNodes;
        private long scalarCodePoints;

        private void addScalar(Object value, String label) {
            if (++scalarNodes > MAX_SCALAR_NODES) {
                throw new CrateValidationException(label + " contains too many scalar values");
            }
            int length = scalarLengths.computeIfAbsent(value, GraphBudget::scalarLength);
            scalarCodePoints += length;
            if (scalarCodePoints > MAX_AGGREGATE_SCALAR_CODE_POINTS) {
                throw new CrateValidationException(label + " exceeds the aggregate scalar text budget");
            }
        }

        private static int scalarLength(Object value) {
            if (value == null) {
                // Null is charged four code points, the length of the word null.
                return 4;
            }
            if (value instanceof String text) {
                return text.codePointCount(0, text.length());
            }
            if (value instanceof YamlTimestamp timestamp) {
                return timestamp.value().codePointCount(0, timestamp.value().length());
            }
            if (value instanceof YamlBinary binary) {
                return binary.base64().length();
            }
            if (value instanceof byte[] bytes) {
                // Base64 size estimate: 10 bytes give (10+2)/3 = 4 groups, times 4 gives 16
                // characters.
                long encoded = (((long) bytes.length + 2L) / 3L) * 4L;
                return (int) Math.min(Integer.MAX_VALUE, encoded);
            }
            if (value instanceof Boolean) {
                return 5;
            }
            if (value instanceof BigDecimal decimal) {
                // The cost is capped at one above the literal limit, so a huge number still
                // charges heavily without overflowing the int result.
                return Math.min(ExactYamlNumber.MAX_LITERAL_LENGTH + 1,
                        decimal.precision() + 16);
            }
            if (value instanceof BigInteger integer) {
                // 0.302 approximates log10(2), so a 100-bit integer gives 30 plus 2, or 32 digits.
                long estimatedDigits = (long) (integer.bitLength() * 0.302) + 2L;
                return (int) Math.min(ExactYamlNumber.MAX_LITERAL_LENGTH + 1L, estimatedDigits);
            }
            if (value instanceof Number) {
                return 32;
            }
            // Scalar types not listed above are charged the maximum of 1025.
            return ExactYamlNumber.MAX_LITERAL_LENGTH + 1;
        }
    }
}
