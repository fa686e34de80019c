/*
 * Reports a unique index that has at least one denormalized column but no ID column. For each
 * index of a persistent entity, every index column's name is looked up as a field of the entity.
 * Two flags record whether a denorm field and a scalar field named ID were seen. After the scan,
 * the flags and the index's unique setting decide whether to add the error, which names the index.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DenormColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks to ensure that a unique index containing denormalized columns also contains the ID column
 */
public class IndexCannotContainDenormColumnWithIDValidator
        implements PostParseEntityValidator {
    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        if (!entityToValidate.isPersistent()) {
            return;
        }

        final PersistentEntityDataImpl persistentEntityData = (PersistentEntityDataImpl) entityToValidate;

        for (final IndexDataImpl indexData : persistentEntityData.getIndexes()) {

            // The flags are reset for each index, so columns never count toward another index.
            boolean foundDenormColumn = false;
            boolean foundIdColumn = false;
            for (IndexColDataImpl indexColData : indexData.getIndexColumns()) {
                // A name that resolves to neither field type changes neither flag, since
                // instanceof is false for null and for other field kinds.
                final FieldData fieldData = entityToValidate.getField(indexColData.getColumnName());
                if (fieldData instanceof DenormColumnDataImpl) {
                    foundDenormColumn = true;
                } else if (fieldData instanceof ScalarColumnDataImpl && fieldData.getName().equalsIgnoreCase("ID")) {
                    foundIdColumn = true;
                }
            }

            // Example: a unique index on a denorm column and Code adds the error, and adding ID to
            // it or making it non-unique removes the error.
            if (foundDenormColumn && !foundIdColumn && indexData.unique()) {
                writableMetadataErrorList.add(
                        indexData,
                        "Entity.Metadata.Validation.Index.HasDenormalizedColumnsButNotID",
                        indexData.getName());
            }
        }
    }
}
