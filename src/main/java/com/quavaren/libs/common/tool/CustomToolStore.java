/*
 * Reads and writes custom tools as YAML. load parses the whole file, decodes each entry through
 * CustomToolDefinitionCodec and checks the set against the standard catalog. Any parse or
 * validation RuntimeException becomes one IOException, so a bad file yields no tools rather than
 * some of them. save encodes every definition the same way and replaces the file through
 * AtomicFileMover.
 */
package com.quavaren.libs.common.tool;

import com.quavaren.crates.AtomicFileMover;
import com.quavaren.crates.ExactYamlSupport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

/** custom-tools.yml: the saved custom tools under a single {@code tools} list. */
public final class CustomToolStore {
    private final Path file;
    private final AtomicFileMover mover = AtomicFileMover.system();
    private final Yaml yaml;

    public CustomToolStore(Path file) {
        this.file = Objects.requireNonNull(file, "file").toAbsolutePath();
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        LoaderOptions loader = new LoaderOptions();
        // With duplicate keys refused, a field repeated inside one tool makes loading fail instead
        // of the later value silently overwriting the earlier one.
        loader.setAllowDuplicateKeys(false);
        yaml = ExactYamlSupport.create(dumper, loader);
    }

    /** The saved custom tools; none when the file is absent. Anything invalid is refused whole. */
    public List<ToolDefinition> load() throws IOException {
        // A missing file means no custom tools. A file that exists but cannot be read still throws
        // an IOException from readString.
        if (!Files.exists(file)) {
            return List.of();
        }
        // Everything below runs inside one try block. A RuntimeException from SnakeYAML, the codec
        // or the catalog check is therefore rethrown as an IOException naming the file.
        try {
            // The root must be a map with exactly one key, tools, which holds a list. An empty
            // file loads as null and fails this test too.
            if (!(yaml.load(Files.readString(file, StandardCharsets.UTF_8)) instanceof Map<?, ?> root)
                    || root.size() != 1 || !(root.get("tools") instanceof List<?> entries)) {
                // This IOException is not a RuntimeException, so it passes the catch below
                // unchanged.
                throw new IOException("custom-tools.yml must hold only a tools list");
            }
            ArrayList<ToolDefinition> definitions = new ArrayList<>();
            for (Object entry : entries) {
                if (!(entry instanceof Map<?, ?> fields)) {
                    throw new IOException("Each custom tool must be a map");
                }
                @SuppressWarnings("unchecked")
                Map<String, ?> stringFields = (Map<String, ?>) fields;
                definitions.add(CustomToolDefinitionCodec.decode(stringFields));
            }
            // Refuses duplicate IDs and IDs of protected presets.
            ToolDefinitionCatalog.standard().withCustomDefinitions(definitions);
            return List.copyOf(definitions);
        } catch (RuntimeException invalid) {
            throw new IOException("custom-tools.yml is invalid: " + invalid.getMessage(), invalid);
        }
    }

    /** Replaces the file with the full list through a temporary file and an atomic move. */
    public void save(List<ToolDefinition> definitions) throws IOException {
        // Writing a single tools key gives exactly the shape that load requires.
        String content = yaml.dump(Map.of("tools",
                definitions.stream().map(CustomToolDefinitionCodec::encode).toList()));
        mover.writeAtomically(file, content, ".tmp");
    }
}
