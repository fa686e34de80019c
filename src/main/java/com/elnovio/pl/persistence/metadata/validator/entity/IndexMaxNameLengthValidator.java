/*
 * Reports each index of a persistent entity whose name is longer than 18 characters, checking one
 * entity per call and keeping no state.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that index name isn't too long
 */
public class IndexMaxNameLengthValidator implements PostParseEntityValidator {

    /**
     * The limit is measured with String.length(), so a 19-character name fails and an 18-character
     * name passes.
     */
    private static final int MAX_INDEX_NAME_LEN = 18;

    @Override
    public void validate( @NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList ) {
        // Entities of any other type pass without checks.
        if (entityToValidate instanceof PersistentEntityDataImpl) {
            PersistentEntityDataImpl entityData = (PersistentEntityDataImpl) entityToValidate;
            for(IndexDataImpl indexData : entityData.getIndexes() ) {
                // Unnamed indexes are skipped, and the message carries both the name and the
                // limit.
                if(indexData.getName() != null && indexData.getName().length() > MAX_INDEX_NAME_LEN) {
                    writableMetadataErrorList.add(indexData, "Entity.Metadata.Validation.Index.NameTooLong", indexData.getName(), MAX_INDEX_NAME_LEN );
                }
            }
        }
    }
}
