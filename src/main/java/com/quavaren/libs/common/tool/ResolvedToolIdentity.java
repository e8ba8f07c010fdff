package com.quavaren.libs.common.tool;

import java.util.Objects;

/** A catalog tool matched from stored tags; legacy when matched by the old tool-type value. */
public record ResolvedToolIdentity(ToolDefinition definition, boolean legacy) {

    public ResolvedToolIdentity {
        Objects.requireNonNull(definition, "definition");
    }
}
