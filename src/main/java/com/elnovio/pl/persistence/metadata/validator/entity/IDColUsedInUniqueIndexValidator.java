/*
 * Reports a non-unique index that includes a column named id in any letter case. It is one of the
 * per-column checks run by EntityIndexesValidator, so each call sees a single column of an index.
 * The error is attached to the index and uses its name.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseIndexColumnValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Ensures that an index containing the ID column is unique
 */
public class IDColUsedInUniqueIndexValidator implements PostParseIndexColumnValidator {
    public IDColUsedInUniqueIndexValidator() {
    }

    @Override
    public void validate(
            final @NotNull PersistentEntityDataImpl owningEntity,
            final @NotNull IndexDataImpl indexToValidate,
            final @NotNull IndexColDataImpl columnToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        final String columnName = columnToValidate.getColumnName();
        // A null column name is skipped, "ID", "Id" and "id" all match, and a unique index passes
        // whatever its columns.
        if (columnName != null && columnName.equalsIgnoreCase("id") && !indexToValidate.unique()) {
            writableMetadataErrorList.add(
                    indexToValidate,
                    "Entity.Metadata.Validation.Index.RefersToIDButIsNotUnique",
                    indexToValidate.getName());
        }
    }
}
