package com.elnovio.pl.system.database.indexanalysis;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;

import org.apache.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBIndexAnalysisSupportImpl implements DBIndexAnalysisSupport {

  /**
   * Compute a map of all PossiblyRedundantBackingFKIndex by iterating over every table in the data model. <br/>
   * For each table: <br/>
   * 1) Organize all the column based indexes (except single-column unique ones) whose FIRST column is a foreign key column into 2 buckets. <br/>
   *    Bucket 1 contains the backing indexes for FKs, which are indexes whose only column is the FK column for a FK
   *    (or, on a retireable table, the FK column followed by the retired column). <br/>
   *    Bucket 2 contains non-backing (composite) indexes, which is each index that has its first column be a FK column but has more columns.
   *    The keys of the 2 Maps are the source column, and value is the associated DBColumnBasedIndex (either a backing index or non-backing index). <br/>
   * 2) For each DBForeignKey, get the source column. If bucket 1 contains an index with this key and bucket 2 contains 1 or many
   *    non-backing indexes for it, these are available to "qualify/eliminate" this backing FK index. Note, bucket 2 could be empty but bucket 1 not empty. <br/>
   * 3) Construct a PossiblyRedundantBackingFKIndex from the FK, backing index, and list of candidate non-backing indexes.  <br/>
   * 4) Store this PossiblyRedundantBackingFKIndex into the multimap under a key of the table.
   */
  public ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> getPossiblyRedundantBackingFKIndexes() {
    // Maintain a multimap of each table with 1 or many "backing index for FK" on that table
    ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> possiblyRedundantBackingFKIndexesMap =
        ArrayListMultimap.create();

    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    for (DBTable dbTable : dataModel.getDBTables()) {
      // For the current DBTable, prepare DS to help us build list of PossiblyRedundantBackingFKIndex
      ArrayListMultimap<SourceColumn, DBColumnBasedIndex> nonBackingMap = ArrayListMultimap.create();
      Map<SourceColumn, DBColumnBasedIndex> backingMap = new HashMap<SourceColumn, DBColumnBasedIndex>();

      // Perform for-loop only once on array of DBColumnBasedIndexes, populate nonBackingMap and backingMap
      boolean retireable = dbTable.getType().isRetireable();
      for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
        DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
        // get the FIRST key column to determine if the index is a FK backing index or not
        SourceColumn sourceColumn = (SourceColumn) keyColumns[0].getDbColumn();
        if (sourceColumn.isForeignKey())   {
          // - not a (FK) backing index but a composite index, add to non-backing map <br/>
          // - is a (FK) backing index for a Retireable Entity if index has 2 columns and 2nd column is "retired"
          // - is a (FK) backing index for a Non Retireable Entity if index has a single column
          if (keyColumns.length == 1 && columnBasedIndex.isUnique())   {
            // skip over it; cannot be a good FK backing index (cannot serve as a composite too). It's an application unique index
          } else {
            if (retireable) {
              // find out whether the index contains the retired column after its first key column
              int indexOfRetired = getIndexOfRetiredColumn(keyColumns);

              if (indexOfRetired != -1)   {
                // Only the exact shape (FK, Retired) counts as backing. With three or more
                // columns, the retired column may sit at any later position.
                if (keyColumns.length == 2)   {
                  // added for retire-able tables: backing index must have both columns and RETIRED on second column
                  backingMap.put(sourceColumn, columnBasedIndex);
                } else  {
                  // store as composite index with at least FK, Retired and another COL (triples, etc.)
                  nonBackingMap.put(sourceColumn, columnBasedIndex);
                }
              }
              // ignore any index without a retired column
            }
            else   {
              if (keyColumns.length == 1)   {
                // only index for non-Retiring table with a single key
                backingMap.put(sourceColumn, columnBasedIndex);
              } else
                // 2 or more keys so category as composite index for non Retiring tables
                nonBackingMap.put(sourceColumn, columnBasedIndex);
            }
          }
        }
      }

      // If found at least 1 index that is the backing for a FK, then continue processing this table
      if (!backingMap.isEmpty()) {
        // For every foreign key of the table
        // add a PossiblyRedundantBackingFKIndex entry if can find a qualifying composite index
        // (i.e. non-backing index) for possibly replacing this backing FK index.
        for (DBForeignKey foreignKey : dbTable.getAllForeignKeys()) {
          SourceColumn sourceColumn = foreignKey.getReferencingColumn();
          // The lookup relies on SourceColumn equality matching the column object held by the
          // index.
          DBColumnBasedIndex backingIndex = backingMap.get(sourceColumn); // will be null if sourceColumn is not a BACKING FK

          // sourceColumn is a backing FK with a potentially replaceable composite index,
          // if exists a composite index observed in the previous loop for the current source column.
          if (backingIndex != null) {
            List<DBColumnBasedIndex> nonbackingIndexes = nonBackingMap.get(sourceColumn);
            // A backing index with no composite candidate produces no entry, so FKs in that state
            // are left out of the result.
            if (!CollectionUtils.isEmpty(nonbackingIndexes)) {
              // create PossiblyRedundantBackingFKIndex for this particular DBForeignKey
              PossiblyRedundantBackingFKIndex prbfki = new PossiblyRedundantBackingFKIndex(foreignKey, backingIndex);

              // add candidate replacement indexes
              for (DBColumnBasedIndex nonbackingIndex : nonbackingIndexes) {
                // Candidates are added in the order getColumnBasedIndexes returned them.
                prbfki.addCandidateReplacement(nonbackingIndex);
              }

              // store PossiblyRedundantBackingFKIndex under table key
              possiblyRedundantBackingFKIndexesMap.put(dbTable, prbfki);
            }
          }
        }
      }
    }

    // return all the tables and their corresponding PossiblyRedundantBackingFKIndex
    return possiblyRedundantBackingFKIndexesMap;
  }


  /**
   * Groups a table's indexes by their first key column and reports each group of two or more.
   * Single-column unique indexes are left out, but multi-column unique indexes are kept.
   */
  public ArrayListMultimap<DBTable, SharedPrefixIndexes> getIndexesWithSharedPrefixes() {
    ArrayListMultimap<DBTable, SharedPrefixIndexes> indexesWithSharedPrefixesMap = ArrayListMultimap.create();
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    for (DBTable dbTable : dataModel.getDBTables()) {
      // Dictionary used to help bucket together indexes by their FIRST key column
      ArrayListMultimap<SourceColumn, DBColumnBasedIndex> firstKeyColumnToIndexesMap = ArrayListMultimap.create();
      for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
        DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
        // get the FIRST key column to bucket the index by it
        SourceColumn sourceColumn = (SourceColumn) keyColumns[0].getDbColumn();
        if ( !(keyColumns.length == 1 && columnBasedIndex.isUnique()) ) {
          // Store all indexes, except APP UNIQUE indexes
          firstKeyColumnToIndexesMap.put(sourceColumn, columnBasedIndex);
        }
      }
      // If there are at least 2 different indexes with the same column
      // as the first column of each index, then meets criteria to report it
      for (SourceColumn column : firstKeyColumnToIndexesMap.keySet()) {
        List<DBColumnBasedIndex> dbColumnBasedIndexes = firstKeyColumnToIndexesMap.get(column);
        if (dbColumnBasedIndexes.size() > 1)   {
          indexesWithSharedPrefixesMap.put(dbTable, new SharedPrefixIndexes(column, dbColumnBasedIndexes));   // unsorted
        }
      }
    }
    return indexesWithSharedPrefixesMap;
  }

  /**
   * Retrieve, for every table in the database, a list of SharedKeyColumnIndexes(i.e. 2 or more indexes that "share the exact same key columns")
   */
  public ArrayListMultimap<DBTable, SharedKeyColumnIndexes> getIndexesWithSharedKeyColumns() {
    ArrayListMultimap<DBTable, SharedKeyColumnIndexes> indexesWithSharedKeyColumns = ArrayListMultimap.create();
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    for (DBTable dbTable : dataModel.getDBTables()) {
      // Bucket indexes by the KEY COLUMNS
      ArrayListMultimap<Set<DBColumn>, DBColumnBasedIndex> keyColumnsToIndexesMap = ArrayListMultimap.create();
      for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
        DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
        // A Set ignores column order, so indexes on (A, B) and (B, A) fall into the same bucket.
        // Unlike the prefix scan, unique indexes are included here.
        Set<DBColumn> dbColumns = new HashSet<DBColumn>();
        for (DBKeyColumn keyColumn : keyColumns) {
          dbColumns.add(keyColumn.getDbColumn());
        }
        keyColumnsToIndexesMap.put(dbColumns, columnBasedIndex);
      }
      
      // If at least 2 indexes wih same key columns, then add them to SharedKeyColumnIndexes for table
      for (Set<DBColumn> dbColumns : keyColumnsToIndexesMap.keySet()) {
        List<DBColumnBasedIndex> dbColumnBasedIndexes = keyColumnsToIndexesMap.get(dbColumns);
        if (dbColumnBasedIndexes.size() > 1)   {
          indexesWithSharedKeyColumns.put(dbTable, new SharedKeyColumnIndexes(dbColumns, dbColumnBasedIndexes));   // unsorted
        }
      }
    }
    return indexesWithSharedKeyColumns;
  }

    /**
     * Reports, per table, one SharedIndexes that holds every index whose description is null.
     */
    public ArrayListMultimap<DBTable, SharedIndexes> getIndexesWithoutDescriptions() {
        ArrayListMultimap<DBTable, SharedIndexes> indexesWithoutDescriptions = ArrayListMultimap.create();
        DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        for (DBTable dbTable : dataModel.getDBTables()) {
            List<DBColumnBasedIndex> indexes = new ArrayList<DBColumnBasedIndex>();
            for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
                // Only null counts as missing; an empty description is treated as present.
                if (columnBasedIndex.getDescription() == null) {
                    indexes.add(columnBasedIndex);
                }
            }
            if (indexes.size() > 0) {
                indexesWithoutDescriptions.put(dbTable, new SharedIndexes(indexes));   // unsorted
            }

        }
        return indexesWithoutDescriptions;
    }


  /**
   * Searching starts at 1 because position 0 holds the FK column itself. Returns the first match,
   * or -1 if there is none.
   */
  private int getIndexOfRetiredColumn(DBKeyColumn[] keyColumns) {
    int ctr = 1;
    while (ctr<keyColumns.length){
      SourceColumn sourceColumn = (SourceColumn)keyColumns[ctr].getDbColumn();
      if (sourceColumn.mapsToRetiredColumn()) return ctr;
      ctr++;
    }
    return -1;
  }

}
