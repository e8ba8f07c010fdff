package com.quavaren.admin;

import com.quavaren.crates.CrateDefinition;

import java.io.IOException;
import java.util.Objects;

/**
 * Calls one writer operation for a successful crate-identity prompt.
 * This class does not parse input.
 */
final class AdminCrateIdentityPromptCommitter {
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

    CrateDefinition commit(AdminCrateIdentityPromptPlanner.Mutation mutation)
        throws IOException {
        Objects.requireNonNull(mutation, "mutation");
        return switch (mutation) {
            case AdminCrateIdentityPromptPlanner.Create mapping ->
                writer.createAndSave(
                    mapping.publicId(),
                    mapping.displayName(),
                    "CHEST"
                );
            case AdminCrateIdentityPromptPlanner.Duplicate mapping ->
                writer.duplicateAndSave(
                    mapping.sourceInternalId(),
                    mapping.publicId(),
                    mapping.displayName()
                );
            case AdminCrateIdentityPromptPlanner.RenameDisplayName mapping ->
                writer.renameDisplayNameAndSave(
                    mapping.internalId(),
                    mapping.displayName()
                );
            case AdminCrateIdentityPromptPlanner.ChangePublicId mapping ->
                writer.changePublicIdIfUnchangedAndSave(
                    mapping.internalId(),
                    mapping.expectedPublicId(),
                    mapping.newPublicId()
                );
        };
    }
}
