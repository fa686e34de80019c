/*
 * Runs every index-column check over a persistent entity. For each index on the entity and each
 * column in that index, the column is passed with its owning entity and index to each validator in
 * INDEX_COL_VALIDATORS, in array order. Each validator writes its own errors to the shared list.
 * Non-persistent entities are skipped, and an index with no columns triggers no check at all.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseIndexColumnValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Validates all indexes defined on an entity
 */
public class EntityIndexesValidator implements PostParseEntityValidator {
    /**
     * Shared by all instances, and the array order sets the order in which a column's errors are
     * added. Each entry sees one column at a time together with its index and owning entity.
     */
    static PostParseIndexColumnValidator[] INDEX_COL_VALIDATORS = {
            new IDColUsedInUniqueIndexValidator(),
            new IndexColumnKeyPositionIsUniqueValidator(),
            new IndexColKeyPositionRangeValidator(),
            new IndexColumnNameIsUniqueValidator(),
            new IndexColumnRefersToExistingColumnValidator()
    };

    public EntityIndexesValidator() {
    }

    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        // The cast to PersistentEntityDataImpl below relies on this check having passed.
        if (!entityToValidate.isPersistent()) {
            return;
        }

        final PersistentEntityDataImpl persistentEntityData = (PersistentEntityDataImpl) entityToValidate;

        for (final IndexDataImpl indexToValidate : persistentEntityData.getIndexes()) {
            for (final IndexColDataImpl indexColData : indexToValidate.getIndexColumns()) {
                for (final PostParseIndexColumnValidator validator : INDEX_COL_VALIDATORS) {
                    validator.validate(persistentEntityData, indexToValidate, indexColData,
                            writableMetadataService, writableMetadataErrorList);
                }
            }
        }
    }
}
