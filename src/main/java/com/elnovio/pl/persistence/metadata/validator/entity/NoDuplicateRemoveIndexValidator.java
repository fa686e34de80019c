/*
 * Reports a remove-index declaration that repeats, ignoring case, the index name of an earlier
 * declaration on the same persistent entity. The map is local to each call, so duplicates are
 * found only within one entity's list of remove-indexes. The later declaration is reported and
 * points at the first declaration's location.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.RemoveIndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that remove indices definitions are not duplicated
 */
public class NoDuplicateRemoveIndexValidator implements PostParseEntityValidator {

    @Override
    public void validate( @NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList )
    {
        // The cast is evaluated only after the instanceof test passes. Entities with no
        // remove-indexes return without further work.
        if (!(entityToValidate instanceof PersistentEntityDataImpl) || ((PersistentEntityDataImpl) entityToValidate).getRemoveIndexes().size() == 0) {
            return;
        }
        PersistentEntityDataImpl persistentEntityData = (PersistentEntityDataImpl)entityToValidate;

        // Maps each lowercased index name to the first remove-index declaring it, and is rebuilt
        // on every call.
        Map<String, RemoveIndexDataImpl> firstDeclarations = new HashMap<>();

        for(RemoveIndexDataImpl removeIndexData : persistentEntityData.getRemoveIndexes()) {
            // The index name is lowercased here, so each remove-index declaration must carry a
            // non-null name.
            RemoveIndexDataImpl firstDeclartion = firstDeclarations.get(removeIndexData.getIndexName().toLowerCase());
            if(firstDeclartion != null) {
                // The message gives the name as written, the entity name, and the first
                // declaration's path and line.
                writableMetadataErrorList.add(removeIndexData, "Entity.Metadata.Validation.RemoveIndexDuplicate", removeIndexData.getIndexName(), persistentEntityData.getName(), firstDeclartion.getDeclLocation().path(), firstDeclartion.getDeclLocation().lineNumber());
            }
            else {
                // Only the first declaration is stored. For example, with "ix_a", "IX_A" and
                // "Ix_A", the second and third are each reported against the first.
                firstDeclarations.put(removeIndexData.getIndexName().toLowerCase(), removeIndexData);
            }
        }
    }
}
