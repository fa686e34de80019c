/*
 * Checks where an entity definition lives by handing the entity and its name to a FileValidator
 * that writes into the shared error list. The filename check always runs, with the "entity"
 * element type. The directory check runs only when the file-type check against ENTITY_BASE returns
 * true.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFileType;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.FileValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Ensures the entity definition is located in the correct folder and filename
 */
public class EntityFileValidator implements PostParseEntityValidator {
    /**
     * Element type label passed to validateFilename.
     */
    public static final String ENTITY_ELEMENT_TYPE = "entity";

    /**
     * The two relative folder paths handed to validateDirectory as the allowed locations for an
     * entity file.
     */
    private static final Path[] VALID_PATHS = {
            Paths.get("metadata", "entity"),
            Paths.get("extensions", "entity")
    };

    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        final FileValidator fileValidator = new FileValidator(
                writableMetadataErrorList,
                entityToValidate,
                entityToValidate.getName());

        fileValidator.validateFilename(ENTITY_ELEMENT_TYPE);
        // When this check returns false, this validator adds no directory error for the entity.
        if (fileValidator.validateFileType(MetadataConfigFileType.ENTITY_BASE)) {
            fileValidator.validateDirectory(
                    "Entity.Metadata.Validation.Entity.WrongDirectory", VALID_PATHS);
        }
    }

}
