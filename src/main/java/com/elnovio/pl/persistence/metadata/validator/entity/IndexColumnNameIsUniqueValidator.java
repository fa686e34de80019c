/*
 * Reports an index column whose name, ignoring case, repeats the name of an earlier column in the
 * same index. The instance keeps a map per index from lowercased column name to the first column
 * seen with that name, and this state lasts across calls. The later column is reported and points
 * at the first column's declaration. Columns without a name are ignored.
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
 * Validates column name uniqueness within an index.
 */
public class IndexColumnNameIsUniqueValidator implements PostParseIndexColumnValidator {

    /**
     * Maps each index to a map from lowercased column name to the first column carrying that name.
     */
    private final Map<IndexDataImpl, Map<String, IndexColDataImpl>> _indexToColumnsMap = new HashMap<>();

    @Override
    public void validate(@NotNull PersistentEntityDataImpl owningEntity, @NotNull IndexDataImpl indexToValidate, @NotNull IndexColDataImpl columnToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList )
    {
        String columnName = columnToValidate.getColumnName();

        // columnName missing; skip it.
        if( columnName == null ) {
            // Null names are neither recorded nor reported, so two unnamed columns never clash
            // here.
            return;
        }
        // Lowercasing makes "Code" and "CODE" the same key, and it is this lowercased form that
        // appears in the error message.
        columnName = columnName.toLowerCase();

        Map<String, IndexColDataImpl> nameToColumnMap = _indexToColumnsMap.computeIfAbsent(indexToValidate, k -> new HashMap<>());

        IndexColDataImpl prevColumn = nameToColumnMap.get( columnName );
        if( prevColumn == null ) {
            nameToColumnMap.put( columnName, columnToValidate );
            return;
        }

        // For example, "Code" is stored first, and a later "CODE" is reported as "code" with the
        // stored column's path and line.
        writableMetadataErrorList.add( columnToValidate, "Entity.Metadata.Validation.Index.Column.Duplicate", columnName, prevColumn.getDeclLocation().path(), prevColumn.getDeclLocation().lineNumber() );
    }
}
