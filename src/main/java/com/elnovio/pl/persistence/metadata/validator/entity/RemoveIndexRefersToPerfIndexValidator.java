/*
 * Reports a remove-index declaration that targets an index which is unique and has no column named
 * ID, ignoring case. Each remove-index is compared by name, ignoring case, against every index of
 * the same persistent entity, and no state is kept across calls. A remove-index whose name matches
 * no index raises nothing here.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.RemoveIndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemoveIndexRefersToPerfIndexValidator implements PostParseEntityValidator {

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
            for(IndexDataImpl indexe : indexes) {
                // All three conditions must hold for an error. There is no break, so every index
                // matching the name is tested and each qualifying one adds an error. For example,
                // removing "ix_code" from a unique index IX_CODE on (CODE) is reported, while the
                // same index on (ID, CODE), or a non-unique one, is not.
                if(indexe.getName().equalsIgnoreCase(removeIndexData.getIndexName()) && !containsIDColumn(indexe) && indexe.unique()) {
                    writableMetadataErrorList.add(removeIndexData, "Entity.Metadata.Validation.RemoveIndexForNonPerfIndex", removeIndexData.getIndexName());
                }
            }
        }
    }

    /**
     * Returns true when any column of the index is named "ID" in any case, such as "id" or "Id",
     * and false for an index with no columns. The whole name must match, so a column named "ID_X"
     * does not count.
     */
    private boolean containsIDColumn(IndexDataImpl indexData) {
        boolean retVal = false;
        for( IndexColDataImpl indexColData : indexData.getIndexColumns() ) {
            if(indexColData.getColumnName().equalsIgnoreCase("ID")) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
}
