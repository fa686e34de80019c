/*
 * Scans every table of the data model for index problems, after first bringing the index names in
 * the model in line with the names on disk. Both analyses work one table at a time. Each buckets
 * the table's indexes by the source column of their first key column and collects findings in a
 * multimap from table to results. One analysis reports foreign-key backing indexes that other
 * indexes starting with the same column might replace. The other reports groups of indexes that
 * share a first column.
 */
package com.elnovio.pl.system.database.indexanalysis;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Utility methods to get useful info about possible problem indexes.
 *
 */
public class DBIndexAnalysisSupportImpl implements DBIndexAnalysisSupport {
    @Override
    public ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> getPossiblyRedundantBackingFKIndexes() {
        ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> possiblyRedundantBackingFKIndexesMap = ArrayListMultimap.create();
        DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        dataModel.synchIndexNamesInDataModelToOnDiskNames(null, false);
        for (DBTable dbTable : dataModel.getDBTables()) {
            // Per table, maps an fk column to the indexes that begin with it but are not taken as
            // its backing index; one column can have several.
            ArrayListMultimap<SourceColumn, DBColumnBasedIndex> nonBackingMap = ArrayListMultimap.create();
            // Per table, maps an fk column to a single backing index; a second backing index on
            // the same column replaces the first.
            Map<SourceColumn, DBColumnBasedIndex> backingMap = new HashMap<SourceColumn, DBColumnBasedIndex>();
            boolean retireable = dbTable.getType().isRetireable();
            for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
                DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
                // Assumes each index has at least one key column and that the column is a
                // SourceColumn; otherwise an array index or cast exception is thrown.
                SourceColumn sourceColumn = (SourceColumn)keyColumns[0].getDbColumn();
                if (sourceColumn.isForeignKey() && !(keyColumns.length == 1 && columnBasedIndex.isUnique())) {
                    // We aren't interested in indexes starting with non-fk columns or those which aren't
                    // heavy hitters - those with 1 column which is a foreign key and index is unique
                    if (retireable) {
                        // In a retireable table, an index with no retired column after the fk goes
                        // into neither map, so it is neither reported nor offered as a
                        // replacement.
                        int indexOfRetired = getIndexOfRetiredColumn(keyColumns);
                        if (indexOfRetired != -1) {
                            // Heuristic: an index made only of the fk and a retired column is taken as
                            // the backing index. Else queue with the non-backing
                            if (keyColumns.length == 2) {
                                backingMap.put(sourceColumn, columnBasedIndex);
                            }
                            else {
                                nonBackingMap.put(sourceColumn, columnBasedIndex);
                            }
                        }
                    }
                    else {
                        // Possibly redundant backing fk indexes are going to be those which have
                        // fk as the only column
                        if (keyColumns.length == 1) {
                            backingMap.put(sourceColumn, columnBasedIndex);
                        }
                        else {
                            nonBackingMap.put(sourceColumn, columnBasedIndex);
                        }
                    }
                }
            }
            // Without a backing index no fk of this table can be reported, so the fk scan is
            // skipped.
            if (!backingMap.isEmpty()) {
                for (DBForeignKey foreignKey : dbTable.getAllForeignKeys()) {
                    SourceColumn sourceColumn = foreignKey.getReferencingColumn();
                    DBColumnBasedIndex backingIndex = backingMap.get(sourceColumn);
                    if (backingIndex != null) {
                        // The multimap returns an empty list, not null, for a column with no other
                        // indexes, so the emptiness check below covers that case.
                        List<DBColumnBasedIndex> nonbackingIndexes = nonBackingMap.get(sourceColumn);
                        if (!CollectionUtils.isEmpty(nonbackingIndexes)) {
                            // Example: a non-retireable table with fk column A and non-unique
                            // indexes (A) and (A,B) gives one entry, with backing index (A) and
                            // candidate (A,B); if (A) were unique it would be skipped at the
                            // filter and nothing would be reported.
                            PossiblyRedundantBackingFKIndex prbfki = new PossiblyRedundantBackingFKIndex(foreignKey, backingIndex);
                            for (DBColumnBasedIndex nonbackingIndex : nonbackingIndexes) {
                                prbfki.addCandidateReplacement(nonbackingIndex);
                            }
                            // Each fk whose referencing column qualifies adds its own entry, so
                            // two fks on one column give two entries with the same backing index.
                            possiblyRedundantBackingFKIndexesMap.put(dbTable, prbfki);
                        }
                    }
                }
            }
        }
        return possiblyRedundantBackingFKIndexesMap;
    }
    
    
    @Override
    public ArrayListMultimap<DBTable, SharedPrefixIndexes> getIndexesWithSharedPrefixes() {
        ArrayListMultimap<DBTable, SharedPrefixIndexes> indexesWithSharedPrefixesMap = ArrayListMultimap.create();
        DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        dataModel.synchIndexNamesInDataModelToOnDiskNames(null, false);
        for (DBTable dbTable : dataModel.getDBTables()) {
            // Unlike the fk analysis, any first column qualifies here, whether or not it is a
            // foreign key.
            ArrayListMultimap<SourceColumn, DBColumnBasedIndex> firstKeyColumnToIndexesMap = ArrayListMultimap.create();
            for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
                DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
                SourceColumn sourceColumn = (SourceColumn)keyColumns[0].getDbColumn();
                if (!(keyColumns.length == 1 && columnBasedIndex.isUnique())) {
                    // Unique single-column indexes are skipped
                    firstKeyColumnToIndexesMap.put(sourceColumn, columnBasedIndex);
                }
            }
            for (SourceColumn column : firstKeyColumnToIndexesMap.keySet()) {
                List<DBColumnBasedIndex> dbColumnBasedIndexes = firstKeyColumnToIndexesMap.get(column);
                // Only the first column is compared. Example: (A,B), (A,C) and a unique (A) give
                // one group for A holding (A,B) and (A,C), while (A,B) and (B,A) share nothing.
                if (dbColumnBasedIndexes.size() > 1) {
                    indexesWithSharedPrefixesMap.put(dbTable, new SharedPrefixIndexes(column, dbColumnBasedIndexes));
                }
            }
        }
        return indexesWithSharedPrefixesMap;
    }
    
    /**
     * Returns the position of the first key column after position 0 that maps to a retired column,
     * or -1 if there is none; position 0 is skipped because it holds the fk.
     */
    private int getIndexOfRetiredColumn(DBKeyColumn[] keyColumns) {
        for (int ctr = 1; ctr < keyColumns.length; ctr++) {
            SourceColumn sourceColumn = (SourceColumn)keyColumns[ctr].getDbColumn();
            if (sourceColumn.mapsToRetiredColumn()) {
                return ctr;
            }
        }
        return -1;
    }
    
}
