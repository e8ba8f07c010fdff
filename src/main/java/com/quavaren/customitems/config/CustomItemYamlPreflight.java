/*
 * Checks a custom-item YAML document at the node level without constructing objects from it.
 * validateSingleDocument composes the source, insists on exactly one document and hands its root
 * to a fresh Walker. The Walker descends root, definitions, history, versions, version, then
 * base-item and abilities, each method checking one level of the expected shape. Every visited
 * node passes through enter, so depth, anchors, node reuse and node counts are checked in one
 * place, and every checked scalar passes through recordScalarText for the text limits. Any failure
 * reaches the caller as CustomItemValidationException.
 */
package com.quavaren.customitems.config;

import com.quavaren.customitems.ability.AbilitySpec;
import com.quavaren.customitems.definition.CustomItemConfigSnapshot;
import com.quavaren.customitems.definition.CustomItemHistory;
import com.quavaren.customitems.definition.CustomItemValidationException;
import com.quavaren.customitems.definition.StoredCustomItemVersion;

import java.io.StringReader;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.AnchorNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * Validates the composed node tree of a custom-item YAML document against the expected shape.
 *
 * <p>Rejects anchors, aliases, merges, non-plain tags, excessive nesting, too many nodes and
 * overlong scalar text.
 */
final class CustomItemYamlPreflight {
  /**
   * Depth is 0 at the root and grows by one per level, so an ability parameter value sits at 8
   * (root 0, definitions 1, history 2, versions 3, version 4, abilities 5, ability map 6,
   * parameters 7), well inside the limit of 16.
   */
  private static final int MAX_DEPTH = 16;
  private static final int MAX_COLLECTION_NODES = 65_536;
  private static final int MAX_SCALAR_NODES = 131_072;
  private static final int MAX_TOTAL_NODES = 196_608;
  /**
   * Counted in code points and summed over every scalar that reaches recordScalarText, keys
   * included.
   */
  private static final long MAX_AGGREGATE_SCALAR_TEXT = 1_048_576L;
  /**
   * Per-scalar limit in code points, so 8,192 characters outside the BMP still pass even though
   * they take twice as many chars.
   */
  private static final int MAX_SCALAR_TEXT = 8 * 1024;
  /**
   * Applied by key() on top of the general per-scalar limit.
   */
  private static final int MAX_KEY_TEXT = 64;
  /**
   * Compared with String.length, that is in UTF-16 chars rather than code points.
   */
  private static final int MAX_NUMERIC_LITERAL = 128;

  /**
   * Used with exactMapping: a map at these positions must have exactly these keys, no fewer and no
   * more.
   */
  private static final Set<String> ROOT_FIELDS = Set.of("schema-version", "definitions");
  private static final Set<String> HISTORY_FIELDS = Set.of("archived", "versions");
  private static final Set<String> VERSION_FIELDS = Set.of("version", "base-item", "abilities");
  private static final Set<String> BASE_FIELDS = Set.of("type", "item-version", "item");
  private static final Set<String> ITEM_FIELDS = Set.of(
      "material",
      "amount",
      "display-name-json",
      "lore-json",
      "enchantments",
      "trim-pattern",
      "trim-material",
      "item-flags",
      "custom-model-data");
  /**
   * Every other item field is optional; the item map is checked with allowedMapping rather than
   * exactMapping.
   */
  private static final Set<String> REQUIRED_ITEM_FIELDS = Set.of("material", "amount");
  private static final Set<String> ENCHANTMENT_FIELDS = Set.of("key", "level");
  private static final Set<String> ABILITY_FIELDS = Set.of("id", "ability-version", "parameters");

  private CustomItemYamlPreflight() {}

  static void validateSingleDocument(Yaml yaml, String source) {
    Objects.requireNonNull(yaml, "yaml");
    Objects.requireNonNull(source, "source");
    try {
      // Composition is lazy, so YAML syntax errors surface from hasNext and next as runtime
      // exceptions and are wrapped by the catch below.
      Iterator<Node> documents = yaml.composeAll(new StringReader(source)).iterator();
      if (!documents.hasNext()) {
        throw new CustomItemValidationException(
            "Custom item YAML must contain exactly one document");
      }
      Node root = documents.next();
      // Asking hasNext after taking the first document makes a stream such as "a: 1", "---", "b:
      // 2" fail instead of silently ignoring the second document.
      if (root == null || documents.hasNext()) {
        throw new CustomItemValidationException(
            "Custom item YAML must contain exactly one document");
      }
      new Walker().root(root, 0);
    } catch (CustomItemValidationException failure) {
      throw failure;
    } catch (RuntimeException failure) {
      throw new CustomItemValidationException(
          "Custom item YAML failed structural preflight", failure);
    }
  }

  /**
   * Its counters and seen map accumulate over the whole walk and are never reset, so each document
   * gets a new Walker.
   */
  private static final class Walker {
    /**
     * Keyed by identity: an alias composes to the same Node object appearing twice, which
     * equals-based lookup might not distinguish from an equal copy.
     */
    private final IdentityHashMap<Node, Boolean> seen = new IdentityHashMap<>();
    private int collectionNodes;
    private int scalarNodes;
    /**
     * Counts across all histories, while the per-history cap is enforced by the sequence size
     * check in versions.
     */
    private int totalVersions;
    private long aggregateScalarText;

    private void root(Node node, int depth) {
      Map<String, Node> fields =
          exactMapping(node, ROOT_FIELDS, "custom item root", depth);
      // exactMapping has already proved every root key is present, so these lookups are non-null.
      integer(fields.get("schema-version"), "schema-version", depth + 1);
      definitions(fields.get("definitions"), depth + 1);
    }

    private void definitions(Node node, int depth) {
      // Keys here are item identifiers of any name, so only the entry count is bounded.
      Map<String, Node> definitions =
          openMapping(node, CustomItemConfigSnapshot.MAX_HISTORIES, "definitions", depth);
      for (Map.Entry<String, Node> definition : definitions.entrySet()) {
        history(definition.getValue(), "definitions." + definition.getKey(), depth + 1);
      }
    }

    private void history(Node node, String path, int depth) {
      Map<String, Node> fields = exactMapping(node, HISTORY_FIELDS, path, depth);
      bool(fields.get("archived"), path + ".archived", depth + 1);
      versions(fields.get("versions"), path + ".versions", depth + 1);
    }

    private void versions(Node node, String path, int depth) {
      // Minimum of 1 makes "versions: []" invalid.
      List<Node> versions = sequence(
          node, 1,
          CustomItemHistory.MAX_VERSIONS, path, depth);
      for (Node version : versions) {
        // Pre-increment, so the version that would exceed MAX_TOTAL_VERSIONS fails before being
        // walked.
        if (++totalVersions > CustomItemConfigSnapshot.MAX_TOTAL_VERSIONS) {
          fail("Custom item YAML contains too many total versions");
        }
        version(version, path, depth + 1);
      }
    }

    private void version(Node node, String path, int depth) {
      // Paths use "[]" rather than an index, so messages name the field but not the position.
      Map<String, Node> fields = exactMapping(node, VERSION_FIELDS, path + "[]", depth);
      integer(fields.get("version"), path + "[].version", depth + 1);
      base(fields.get("base-item"), path + "[].base-item", depth + 1);
      abilities(fields.get("abilities"), path + "[].abilities", depth + 1);
    }

    private void base(Node node, String path, int depth) {
      Map<String, Node> fields = exactMapping(node, BASE_FIELDS, path, depth);
      string(fields.get("type"), path + ".type", depth + 1);
      integer(fields.get("item-version"), path + ".item-version", depth + 1);
      item(fields.get("item"), path + ".item", depth + 1);
    }

    private void item(Node node, String path, int depth) {
      Map<String, Node> fields =
          allowedMapping(node, ITEM_FIELDS, REQUIRED_ITEM_FIELDS, path, depth);
      string(fields.get("material"), path + ".material", depth + 1);
      integer(fields.get("amount"), path + ".amount", depth + 1);
      optionalString(fields, "display-name-json", path, depth);
      optionalStringSequence(
          fields, "lore-json", 64, path, depth);
      // Optional non-string fields are checked only when present; passing a null node to enter
      // would fail with the nesting-depth message.
      if (fields.containsKey("enchantments")) {
        enchantments(fields.get("enchantments"), path + ".enchantments", depth + 1);
      }
      optionalString(fields, "trim-pattern", path, depth);
      optionalString(fields, "trim-material", path, depth);
      optionalStringSequence(
          fields,
          "item-flags",
          64,
          path,
          depth);
      if (fields.containsKey("custom-model-data")) {
        integer(fields.get("custom-model-data"), path + ".custom-model-data", depth + 1);
      }
    }

    private void enchantments(Node node, String path, int depth) {
      // An empty list is allowed, up to 64 entries, each a map with exactly key and level; the map
      // sits one level below the list and its values two.
      List<Node> values = sequence(
          node, 0, 64, path, depth);
      for (Node value : values) {
        Map<String, Node> fields = exactMapping(value, ENCHANTMENT_FIELDS, path + "[]", depth + 1);
        string(fields.get("key"), path + "[].key", depth + 2);
        integer(fields.get("level"), path + "[].level", depth + 2);
      }
    }

    private void abilities(Node node, String path, int depth) {
      // Abilities may be empty; the cap comes from StoredCustomItemVersion.
      List<Node> values = sequence(
          node, 0, StoredCustomItemVersion.MAX_ABILITIES, path, depth);
      for (Node value : values) {
        Map<String, Node> fields = exactMapping(value, ABILITY_FIELDS, path + "[]", depth + 1);
        string(fields.get("id"), path + "[].id", depth + 2);
        integer(fields.get("ability-version"), path + "[].ability-version", depth + 2);
        parameters(fields.get("parameters"), path + "[].parameters", depth + 2);
      }
    }

    /**
     * Parameter names are free, but each value must be a plain integer or float scalar, never a
     * string, boolean or nested collection.
     */
    private void parameters(Node node, String path, int depth) {
      Map<String, Node> values =
          openMapping(node, AbilitySpec.MAX_RAW_PARAMETERS, path, depth);
      for (Map.Entry<String, Node> parameter : values.entrySet()) {
        number(parameter.getValue(), path + "." + parameter.getKey(), depth + 1);
      }
    }

    private void optionalString(
        Map<String, Node> fields,
        String name,
        String path,
        int depth) {
      if (fields.containsKey(name)) {
        string(fields.get(name), path + "." + name, depth + 1);
      }
    }

    private void optionalStringSequence(
        Map<String, Node> fields,
        String name,
        int maximum,
        String path,
        int depth) {
      // Absent means nothing to check; when present the value must be a list of plain strings.
      if (!fields.containsKey(name)) {
        return;
      }
      String valuePath = path + "." + name;
      for (Node value : sequence(fields.get(name), 0, maximum, valuePath, depth + 1)) {
        string(value, valuePath + "[]", depth + 2);
      }
    }

    private Map<String, Node> exactMapping(
        Node node,
        Set<String> expected,
        String path,
        int depth) {
      // Capping the size at expected.size() rejects oversized maps before the key comparison;
      // since duplicates already fail inside openMapping, equal key sets then mean every expected
      // key is present exactly once.
      Map<String, Node> fields = openMapping(node, expected.size(), path, depth);
      if (!fields.keySet().equals(expected)) {
        fail(path + " must contain exactly " + expected);
      }
      return fields;
    }

    private Map<String, Node> allowedMapping(
        Node node,
        Set<String> allowed,
        Set<String> required,
        String path,
        int depth) {
      Map<String, Node> fields = openMapping(node, allowed.size(), path, depth);
      // Two tests: {material, amount, colour} fails the first as unsupported, {material} fails the
      // second as missing a required field.
      if (!allowed.containsAll(fields.keySet()) || !fields.keySet().containsAll(required)) {
        fail(path + " contains missing or unsupported fields");
      }
      return fields;
    }

    private Map<String, Node> openMapping(
        Node node,
        int maximumSize,
        String path,
        int depth) {
      // enter runs before the type check so depth, anchors and reuse are enforced even on nodes of
      // the wrong kind.
      enter(node, path, depth);
      if (!(node instanceof MappingNode)) {
        fail(path + " must be a plain YAML map");
      }
      MappingNode mapping = (MappingNode) node;
      // A mapping carrying any other tag, such as a custom local tag, is rejected even though it
      // composes to a MappingNode.
      if (!Tag.MAP.equals(node.getTag())) {
        fail(path + " must be a plain YAML map");
      }
      // A merge key ("<<") would pull in entries from elsewhere in the document.
      if (mapping.isMerged()) {
        fail(path + " cannot contain YAML merges");
      }
      // Counts raw tuples, duplicates included, and runs before any key is examined.
      if (mapping.getValue().size() > maximumSize) {
        fail(path + " contains too many entries");
      }
      LinkedHashMap<String, Node> fields = new LinkedHashMap<>();
      for (NodeTuple tuple : mapping.getValue()) {
        // Keys go through enter too, so they count toward node and text limits and must be plain
        // strings; an unquoted numeric key such as 1 resolves to an integer tag and fails.
        String key = key(tuple.getKeyNode(), path, depth + 1);
        // putIfAbsent returns the earlier value when the key repeats; LinkedHashMap keeps document
        // order for the callers' iteration.
        if (fields.putIfAbsent(key, tuple.getValueNode()) != null) {
          fail(path + " contains duplicate key " + key);
        }
      }
      return fields;
    }

    private List<Node> sequence(
        Node node,
        int minimumSize,
        int maximumSize,
        String path,
        int depth) {
      enter(node, path, depth);
      if (!(node instanceof SequenceNode)) {
        fail(path + " must be a plain YAML list");
      }
      SequenceNode sequence = (SequenceNode) node;
      if (!Tag.SEQ.equals(node.getTag())) {
        fail(path + " must be a plain YAML list");
      }
      int size = sequence.getValue().size();
      // For example versions needs 1 to MAX_VERSIONS entries while enchantments accepts 0 to 64.
      if (size < minimumSize || size > maximumSize) {
        fail(path + " has an invalid number of entries");
      }
      return sequence.getValue();
    }

    private String key(Node node, String path, int depth) {
      ScalarNode scalar = scalar(node, Tag.STR, path + " key", depth);
      // Code points, so an emoji counts as one even though it occupies two chars.
      int length = scalar.getValue().codePointCount(0, scalar.getValue().length());
      if (length > MAX_KEY_TEXT) {
        fail(path + " contains an overlong key");
      }
      return scalar.getValue();
    }

    private void string(Node node, String path, int depth) {
      scalar(node, Tag.STR, path, depth);
    }

    private void bool(Node node, String path, int depth) {
      scalar(node, Tag.BOOL, path, depth);
    }

    private void integer(Node node, String path, int depth) {
      ScalarNode scalar = scalar(node, Tag.INT, path, depth);
      numericLength(scalar, path);
    }

    /**
     * The resolved tag must match exactly: an unquoted 5 resolves to int and fails string(), while
     * a quoted "5" resolves to str and fails integer().
     */
    private ScalarNode scalar(Node node, Tag tag, String path, int depth) {
      enter(node, path, depth);
      if (!(node instanceof ScalarNode)) {
        fail(path + " has an unsupported YAML scalar type");
      }
      ScalarNode scalar = (ScalarNode) node;
      if (!tag.equals(node.getTag())) {
        fail(path + " has an unsupported YAML scalar type");
      }
      recordScalarText(scalar, path);
      return scalar;
    }

    /**
     * Accepts either an int or a float tag, so 3 and 1.5 pass but a quoted "3" is a string and
     * fails.
     */
    private void number(Node node, String path, int depth) {
      enter(node, path, depth);
      if (!(node instanceof ScalarNode)) {
        fail(path + " must be an unquoted exact YAML number");
      }
      ScalarNode scalar = (ScalarNode) node;
      if (!Tag.INT.equals(node.getTag()) && !Tag.FLOAT.equals(node.getTag())) {
        fail(path + " must be an unquoted exact YAML number");
      }
      recordScalarText(scalar, path);
      numericLength(scalar, path);
    }

    private void numericLength(
        ScalarNode scalar,
        String path) {
      if (scalar.getValue().length() > MAX_NUMERIC_LITERAL) {
        fail(path + " numeric literal is too long");
      }
    }

    /** Checks depth, rejects anchors and shared nodes, and counts the node against the limits. */
    private void enter(
        Node node,
        String path,
        int depth) {
      // A null node is reported with the same nesting-depth message.
      if (node == null || depth > MAX_DEPTH) {
        fail(path + " exceeds the safe nesting depth");
      }
      // A node that declares an anchor fails even if no alias ever refers to it.
      if (node instanceof AnchorNode || node.getAnchor() != null
          || node.isTwoStepsConstruction()) {
        fail(path + " cannot contain anchors, aliases, or recursive nodes");
      }
      // put returns the previous entry, so the second visit of the same Node object, as produced
      // by an alias, fails here.
      if (seen.put(node, Boolean.TRUE) != null) {
        fail(path + " cannot reuse YAML node identity");
      }
      if (node instanceof MappingNode || node instanceof SequenceNode) {
        if (++collectionNodes > MAX_COLLECTION_NODES) {
          fail("Custom item YAML contains too many collection nodes");
        }
      } else if (node instanceof ScalarNode) {
        if (++scalarNodes > MAX_SCALAR_NODES) {
          fail("Custom item YAML contains too many scalar nodes");
        }
      } else {
        fail(path + " contains an unsupported YAML node");
      }
      if (collectionNodes + scalarNodes > MAX_TOTAL_NODES) {
        fail("Custom item YAML contains too many total nodes");
      }
    }

    private void recordScalarText(ScalarNode scalar, String path) {
      String value = scalar.getValue();
      int length = value.codePointCount(0, value.length());
      if (length > MAX_SCALAR_TEXT) {
        fail(path + " exceeds the per-scalar text limit");
      }
      // Added only after the per-scalar check passes; a long total cannot overflow at these
      // limits.
      aggregateScalarText += length;
      if (aggregateScalarText > MAX_AGGREGATE_SCALAR_TEXT) {
        fail("Custom item YAML exceeds the aggregate scalar text limit");
      }
    }

    /**
     * Always throws, which is why callers cast right after a failed instanceof check without
     * returning.
     */
    private static void fail(String message) {
      throw new CustomItemValidationException(message);
    }
  }
}
