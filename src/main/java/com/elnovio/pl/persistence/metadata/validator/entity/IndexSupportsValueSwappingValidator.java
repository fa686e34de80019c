/*
 * Checks each index of a persistent entity that supports value swapping. Such an index must be
 * unique, and every one of its columns must sort ascending. No state is kept, and each index
 * yields at most one error, with the uniqueness error taking precedence.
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
 * Validates that indexes supporting value swapping are unique and sorted ascending
 */
public final class IndexSupportsValueSwappingValidator implements PostParseEntityValidator {

    @Override
    public void validate( @NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList ) {
        if (!(entityToValidate instanceof PersistentEntityDataImpl)) {
            // Entities of any other type are not checked.
            return;
        }
        PersistentEntityDataImpl entityData = (PersistentEntityDataImpl) entityToValidate;
        for(IndexDataImpl indexData : entityData.getIndexes() ) {
            if(indexData.supportsValueSwapping()) {
                if (!indexData.unique()) {
                    // A non-unique index is reported here, and its column sort order is not
                    // examined.
                    writableMetadataErrorList.add(indexData,
                            "Entity.Metadata.Validation.Index.SupportsValueSwappingNotApplicableToNonUniqueIndex", indexData.getName());
                } else if (indexData.getIndexColumns().stream().anyMatch(column -> !column.sortAscending())) {
                    writableMetadataErrorList.add(indexData,
                            "Entity.Metadata.Validation.Index.SupportsValueSwappingNotApplicableToDescendingSort", indexData.getName());
                }
            }
        }
    }
}
