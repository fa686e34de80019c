/*
 * Reports a remove-index declaration that names no index declared on the same persistent entity,
 * comparing names while ignoring case. No state is kept, and each remove-index is checked by a
 * linear scan over the entity's indexes.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.RemoveIndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemoveIndexRefersToExistingIndexValidator implements PostParseEntityValidator {

    @Override
    public void validate( @NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList )
    {
        // Entities that are not persistent, or that have no remove-indexes, return at once.
        if (!(entityToValidate instanceof PersistentEntityDataImpl) || ((PersistentEntityDataImpl) entityToValidate).getRemoveIndexes().size() == 0) {
            return;
        }
        PersistentEntityDataImpl persistentEntityData = (PersistentEntityDataImpl)entityToValidate;

        List<IndexDataImpl> indexes = persistentEntityData.getIndexes();

        for(RemoveIndexDataImpl removeIndexData : persistentEntityData.getRemoveIndexes()) {
            boolean found = false;
            // The loop stops at the first name match. Every index is expected to have a non-null
            // name, since getName is dereferenced directly.
            for(IndexDataImpl indexe : indexes) {
                if(indexe.getName().equalsIgnoreCase(removeIndexData.getIndexName())) {
                    found = true;
                    break;
                }
            }
            if( !found ) {
                // For example, removing "IX_OLD" when the entity's only index is "ix_new" is
                // reported with "IX_OLD" and the entity name.
                writableMetadataErrorList.add(removeIndexData, "Entity.Metadata.Validation.RemoveIndexForNonexistentIndex", removeIndexData.getIndexName(), persistentEntityData.getName());
            }
        }
    }
}
