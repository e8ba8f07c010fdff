/*
 * Inspects tag maps with a ToolUseAuthority over the standard catalog. A map with no tool identity
 * is not a quavaren tool. A map naming a known tool by tool-id, or by its tool-type display text,
 * with a later expire-time is authorized. Each listed malformed or mismatched map is invalid.
 */
package com.quavaren.libs.common.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavaren.libs.common.tool.ToolUseDecision.Status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Which tagged items the use gate and the expiry sweep treat as valid wolf tools. */
class ToolUseAuthorityRulesTest {

    /**
     * The clock always reads 1,000, so an expire-time of 5,000 lies ahead and one of 1,000 does
     * not.
     */
    private final ToolUseAuthority authority = new ToolUseAuthority(ToolDefinitionCatalog.standard(), () -> 1_000L);

    @Test
    void onlyKnownMatchingUnexpiredToolsAreAuthorized() {
        assertEquals(Status.NOT_QUAVAREN, authority.inspect(Map.of("expire-time", 5_000L)).status());
        assertEquals(Status.AUTHORIZED, authority.inspect(Map.of("tool-id", "wolf-sword", "expire-time", 5_000L)).status());
        assertEquals(Status.AUTHORIZED, authority.inspect(
                Map.of("tool-type", "&c&lWOLF AXE &7(Tree Feller)", "expire-time", 5_000L)).status());
        // Invalid cases in order: expiring exactly now, no expiry, a numeric id, an unknown id, a
        // sword with a frost ability id, a tree-feller axe at level 9, and an id and type naming
        // different tools.
        List<Map<String, Object>> invalid = List.of(
                Map.of("tool-id", "wolf-sword", "expire-time", 1_000L),
                Map.of("tool-id", "wolf-sword"),
                Map.of("tool-id", 7, "expire-time", 5_000L),
                Map.of("tool-id", "wolf-nope", "expire-time", 5_000L),
                Map.of("tool-id", "wolf-sword", "ability-id", "frost", "expire-time", 5_000L),
                Map.of("tool-id", "wolf-axe", "ability-id", "tree-feller", "ability-version", 1, "ability-level", 9,
                        "expire-time", 5_000L),
                Map.of("tool-id", "wolf-sword", "tool-type", "&c&lWOLF AXE &7(Tree Feller)", "expire-time", 5_000L));
        // The map is the failure message, so a broken case names itself.
        invalid.forEach(tags -> assertEquals(Status.INVALID_QUAVAREN, authority.inspect(tags).status(), tags.toString()));
    }
}
