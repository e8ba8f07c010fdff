/*
 * Turns each planned crate-identity mutation into exactly one call on a caller-supplied Writer and
 * returns the crate that call produces. The switch covers all four variants of the sealed Mutation
 * type and has no default, so a new variant stops compilation until it is handled here.
 * IOExceptions from the writer propagate unchanged.
 */
package com.quavaren.admin;

import com.quavaren.crates.CrateDefinition;

import java.io.IOException;
import java.util.Objects;

/**
 * Calls one writer operation for a successful crate-identity prompt.
 * This class does not parse input.
 */
final class AdminCrateIdentityPromptCommitter {
    /**
     * These are the storage operations the committer delegates to; each returns the saved crate
     * definition and may throw IOException.
     */
    interface Writer {
        CrateDefinition createAndSave(String publicId, String displayName, String material)
            throws IOException;

        CrateDefinition duplicateAndSave(
            String sourceInternalId,
            String publicId,
            String displayName
        ) throws IOException;

        CrateDefinition renameDisplayNameAndSave(String internalId, String displayName)
            throws IOException;

        /**
         * Receives both the expected and the new public ID; the committer passes them through
         * without comparing them itself.
         */
        CrateDefinition changePublicIdIfUnchangedAndSave(
            String internalId,
            String expectedPublicId,
            String newPublicId
        ) throws IOException;
    }

    private final Writer writer;

    AdminCrateIdentityPromptCommitter(Writer writer) {
        this.writer = Objects.requireNonNull(writer, "writer");
    }

    /**
     * The returnPage carried by each mutation is never passed to the writer.
     */
    CrateDefinition commit(AdminCrateIdentityPromptPlanner.Mutation mutation)
        throws IOException {
        Objects.requireNonNull(mutation, "mutation");
        return switch (mutation) {
            // New crates always get the material CHEST, because the Create plan has no material
            // field.
            case AdminCrateIdentityPromptPlanner.Create create ->
                writer.createAndSave(
                    create.publicId(),
                    create.displayName(),
                    "CHEST"
                );
            case AdminCrateIdentityPromptPlanner.Duplicate duplicate ->
                writer.duplicateAndSave(
                    duplicate.sourceInternalId(),
                    duplicate.publicId(),
                    duplicate.displayName()
                );
            case AdminCrateIdentityPromptPlanner.RenameDisplayName rename ->
                writer.renameDisplayNameAndSave(
                    rename.internalId(),
                    rename.displayName()
                );
            case AdminCrateIdentityPromptPlanner.ChangePublicId change ->
                writer.changePublicIdIfUnchangedAndSave(
                    change.internalId(),
                    change.expectedPublicId(),
                    change.newPublicId()
                );
        };
    }
}
