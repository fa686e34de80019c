/*
 * Reports an index whose columns are identical to those of an index already recorded for the same
 * root entity. The instance collects indexes per root entity across calls, so entities sharing a
 * root are checked against each other's earlier indexes as well as their own. What counts as
 * identical is decided by hasIdenticalColumnsTo. The first index stays recorded, and later matches
 * are reported with its name and declaration location.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.Indexable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that index is not duplicate of another index with identical columns.
 */
public final class IndexIsNotDuplicateValidator implements PostParseEntityValidator {

    /**
     * Maps each root entity to the indexes accepted so far, in order. Duplicates are never added,
     * so each list holds only the first index of each identical group.
     */
    private final Map<BaseEntityDataImpl, List<IndexDataImpl>> _rootEntityToIndexesMap = new HashMap<>();

    @Override
    public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList )
    {
        // Entities that are not Indexable have no indexes to compare.
        if (!(entityToValidate instanceof Indexable)) {
            return;
        }
        List<IndexDataImpl> indexesToValidate = ((Indexable)entityToValidate).getIndexes();
        if (indexesToValidate.isEmpty()) {
            // Returning here before computeIfAbsent means no list entry is created for a root
            // whose entity brings no indexes.
            return;
        }

        // Keying by root entity makes indexes from every entity under the same root share one
        // list.
        BaseEntityDataImpl rootEntity = entityToValidate.getRootEntity();
        List<IndexDataImpl> entityIndexes = _rootEntityToIndexesMap.computeIfAbsent(rootEntity, k -> new ArrayList<>());

        for (IndexDataImpl indexToValidate : indexesToValidate) {
            IndexDataImpl duplicateIndex = findDuplicateIndex(indexToValidate, entityIndexes);
            if (duplicateIndex == null) {
                // Only indexes with no match are added. For example, given A(x,y), B(x,y) and
                // C(x,y), A is stored, and B and C are each reported against A.
                entityIndexes.add(indexToValidate);
            }
            else {
                writableMetadataErrorList.add( indexToValidate, "Entity.Metadata.Validation.Index.DuplicateDefinition", duplicateIndex.getName(), duplicateIndex.getDeclLocation().path(), duplicateIndex.getDeclLocation().lineNumber());
            }
        }
    }

    /**
     * Does a linear scan in insertion order and returns the first match, or null when the list is
     * empty or nothing matches.
     */
    private IndexDataImpl findDuplicateIndex(@NotNull IndexDataImpl indexToValidate, @NotNull List<IndexDataImpl> indexes) {
        for (IndexDataImpl index : indexes) {
            if (index.hasIdenticalColumnsTo(indexToValidate)) {
                return index;
            }
        }
        return null;
    }
}
