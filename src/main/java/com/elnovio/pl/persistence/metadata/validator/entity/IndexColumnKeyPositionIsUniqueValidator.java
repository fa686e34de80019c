/*
 * Reports an index column whose key position repeats a position already taken by an earlier column
 * of the same index. The instance keeps a map per index from key position to the first column seen
 * there. The result therefore depends on every column of an index passing through one validator
 * instance, with calls adding up over time. The later column is the one reported, and the first
 * column's declaration location is given as the reference. Positions outside 1 to the index's
 * column count are ignored here.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseIndexColumnValidator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that each key position is unique within the index.
 */
public class IndexColumnKeyPositionIsUniqueValidator implements PostParseIndexColumnValidator {

    /**
     * Maps each index to a map from key position to the first column that claimed it. Entries are
     * never removed, so they last for the lifetime of the instance.
     */
    private final Map<IndexDataImpl, Map<Integer, IndexColDataImpl>> _indexToColumnsMap = new HashMap<>();

    @Override
    public void validate(@NotNull PersistentEntityDataImpl owningEntity, @NotNull IndexDataImpl indexToValidate, @NotNull IndexColDataImpl columnToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList )
    {
        // Column position out of range; skip it.
        if( columnToValidate.getKeyPosition() < 1 || columnToValidate.getKeyPosition() > indexToValidate.getIndexColumns().size() ) {
            // For an index with 3 columns, positions 0 and 4 return here without being recorded,
            // so they can neither trigger a duplicate report nor be the target of one.
            return;
        }

        // The position map for an index is created the first time any in-range column of that
        // index is validated.
        Map<Integer, IndexColDataImpl> keyPositionToColumnMap = _indexToColumnsMap.computeIfAbsent(indexToValidate, k -> new HashMap<>());

        int keyPosition = columnToValidate.getKeyPosition();
        IndexColDataImpl prevColumn = keyPositionToColumnMap.get( keyPosition );
        if( prevColumn == null ) {
            // The first claim wins and is stored, and later columns at the same position are
            // compared against it.
            keyPositionToColumnMap.put( keyPosition, columnToValidate );
            return;
        }

        // For example, if columns A and B both use position 2, A is stored and B is reported with
        // position 2 plus A's path and line.
        writableMetadataErrorList.add( columnToValidate, "Entity.Metadata.Validation.Index.KeyPositionDuplicate", keyPosition, prevColumn.getDeclLocation().path(), prevColumn.getDeclLocation().lineNumber() );
    }
}
