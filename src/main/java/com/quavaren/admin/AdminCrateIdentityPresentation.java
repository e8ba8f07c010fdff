/*
 * Holds a crate's display name, public ID, internal ID and number of exact FancyNPC UUIDs, and
 * renders them as four lore lines that use ampersand colour codes.
 */
package com.quavaren.admin;

import com.quavaren.crates.CrateDefinition;

import java.util.List;
import java.util.Objects;

record AdminCrateIdentityPresentation(
    String displayName,
    String publicId,
    String internalId,
    int exactNpcUuidCount
) {
    /**
     * Rejects null text fields and a negative count, but blank strings pass.
     */
    AdminCrateIdentityPresentation {
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(publicId, "publicId");
        Objects.requireNonNull(internalId, "internalId");
        if (exactNpcUuidCount < 0) {
            throw new IllegalArgumentException("Exact NPC UUID count cannot be negative");
        }
    }

    /**
     * The count is the size of the crate's FancyNPC ID collection at the moment of this call.
     */
    static AdminCrateIdentityPresentation from(CrateDefinition crate) {
        Objects.requireNonNull(crate, "crate");
        return new AdminCrateIdentityPresentation(
            crate.displayName(),
            crate.publicId(),
            crate.id(),
            crate.fancyNpcIds().size()
        );
    }

    /**
     * The line order is fixed: display name, public ID, internal ID, then UUID count.
     */
    List<String> identityLore() {
        return List.of(
            "&7Display Name: &f" + displayName,
            "&7Public ID: &e" + publicId,
            "&8Immutable Internal ID: " + internalId,
            "&7Exact FancyNPC UUIDs: &f" + exactNpcUuidCount
        );
    }
}
