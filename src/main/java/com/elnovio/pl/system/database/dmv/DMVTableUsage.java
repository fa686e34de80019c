package com.elnovio.pl.system.database.dmv;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;

import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A table and its indexes' usages and missing index columns.
 */
class DMVTableUsage extends DMVObjectUsage {

  /**
   * The indexes of the table keyed by index IDs (1 = clustered index).
   */
  private final Map<Integer,DMVIndexUsage> _indexesByIndexID = new TreeMap<>();

  /**
   * The indexes of the table keyed by index names (sorted by name).
   */
  private final Map<String,DMVIndexUsage> _indexesByIndexName = new TreeMap<>();

  /**
   * The AbstractDBTable object corresponding to this table (this can indicate whether the table is a
   * typelist table or a source table). The AbstractDBTable is null if a corresponding AbstractDBTable
   * could not be found in the data model.
   */
  private final AbstractDBTable _abstractDBTable;

  /**
   * The DBStagingTable object corresponding to this table. The DBStagingTable is null if there is no staging
   * table definition corresponding to this DMVTableUsage.
   */
  private final DBStagingTable _dbStagingTable;

  /**
   * The AbstractDBTable's column based indexes of the table keyed by their names (case insensitive).
   */
  private final Map<String,DBColumnBasedIndex> _columnBasedIndexesByName = new CaseInsensitiveHashMap ();

  /**
   * The missing index columns of the table keyed by column name.
   */
  private final Map<String,DMVMissingIndexColumn> _missingIndexColumnsByName = new HashMap<>();

  /**
   * The missing indexes of the table bucketed by number of keys (equality + inequality columns).
   */
  private final Map<Integer,List<DMVMissingIndex>> _missingIndexesByNumKeys = new HashMap<>();

  /**
   * The missing indexes of the table.
   */
  private final Set<DMVMissingIndex> _missingIndexes = new HashSet<>();

  /**
   * Returns an instance of DMVTableUsage.
   * @param tableName the table name
   * @param tableObjectId the table's object ID
   */
  public DMVTableUsage(String tableName, int tableObjectId) {
    // Looks up the data model table by name. Only when none is found is a staging table looked up,
    // so a usage is never both a data model table and a staging table. Both fields can be null.
    super(tableName, tableObjectId, 0);

    // an AbstractDBTable may not be found if the table is not defined in the data model

    _abstractDBTable = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().get( tableName );

    // Column based indexes are cached only for data model tables. For staging or unknown tables
    // the map stays empty, so no name lookup in addIndex will ever match.
    if( _abstractDBTable != null ) {
      // the table has a corresponding AbstractDBTable object
      _dbStagingTable = null;

      // save off the column based indexes to the map
      final DBColumnBasedIndex[] indexes = _abstractDBTable.getColumnBasedIndexes();
      for (DBColumnBasedIndex index : indexes)
      {
        // The map is case insensitive, so index names reported by the database match the data
        // model regardless of case. Two indexes whose names differ only by case would keep just
        // the later one.
        _columnBasedIndexesByName.put (index.getName(), index);
      }
    } else {
      // the table does not have a corresponding AbstractDBTable object
      // is there a DBStagingTable for this table
      _dbStagingTable = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName().get(tableName);
    }


  }

  /**
   * Adds the supplied indexUsage instance to the indexes of this table, attaching the matching
   * column based index or primary key definition if available.
   * If an index usage with the same index id was added earlier, that one is returned instead.
   * @param indexUsage the index usage to process
   * @return the index usage registered for the index id
   */
  public DMVIndexUsage addIndex( final DMVIndexUsage indexUsage ) {
    DMVIndexUsage foundIndexUsage = null; // index usage added earlier for the same index ID, if any
    Integer indexKey = indexUsage.getIndexId();     // key using DMV index ID

    // The first usage registered for an index ID wins. A later usage with the same ID is discarded
    // without being linked to any definition.
    foundIndexUsage = _indexesByIndexID.get( indexKey ); // see if the indexUsage was added earlier
    if( foundIndexUsage != null ) {
      return foundIndexUsage;
    }

    // Index ID 1 is treated as the clustered index and linked to the primary key rather than
    // matched by name. When the table has no data model entry, ID 1 gets no definition attached.
    if( indexKey != 1 ) {
      // no Clustered Index: see if there is a index defined using the indexUsage's index name and use the actual DB index definition if available
      DBColumnBasedIndex dbColumnBasedIndex = _columnBasedIndexesByName.get( indexUsage.getIndexName() );
      if( dbColumnBasedIndex != null ) {
        indexUsage.setDBColumnBasedIndex( dbColumnBasedIndex );
      }
    } else if( _abstractDBTable != null ) {
      // a Clustered Index (index ID of 1): does the table have a primary key column defined
      final DBPrimaryKey primaryKey = _abstractDBTable.getPrimaryKey();
      if( primaryKey != null ) {
        indexUsage.setDBPrimaryKey( primaryKey );
      }
    }

    _indexesByIndexID.put( indexKey, indexUsage );
    // The name map is keyed case sensitively by name. A second index ID reporting the same name
    // replaces the first here but both stay in the ID map.
    _indexesByIndexName.put( indexUsage.getIndexName(), indexUsage );
    return indexUsage;
  }

  /**
   * Returns an existing or new DMVMissingIndexColumn identified by the column name.
   * @param columnName the column name
   * @return an existing or new DMVMissingIndexColumn identified by the column name
   */
  public DMVMissingIndexColumn getMissingIndexColumn(String columnName) {
    // One instance is kept per exact (case sensitive) column name, so repeated lookups of a column
    // return the same object for equalLists to compare.
    DMVMissingIndexColumn mic = _missingIndexColumnsByName.get(columnName);
    if (mic != null) {
      return mic;
    }
    mic = new DMVMissingIndexColumn(columnName);
    _missingIndexColumnsByName.put(columnName, mic);
    return mic;
  }

  /**
   * Returns an existing or new DMVMissingIndex for the supplied missing index columns.
   * @param equalityKeyColumns the equality key columns
   * @param inequalityKeyColumns the inequality key columns
   * @param includeKeyColumns the included columns
   * @return an existing or new DMVMissingIndex for the supplied missing index columns
   */
  public DMVMissingIndex getMissingIndex( final List<DMVMissingIndexColumn> equalityKeyColumns,
                                          final List<DMVMissingIndexColumn> inequalityKeyColumns,
                                          final List<DMVMissingIndexColumn> includeKeyColumns ) {
    // Only candidates with the same number of key columns are compared. For example, 2 equality
    // plus 1 inequality columns go into bucket 3; include columns do not count.
    final int numKeyColumns = equalityKeyColumns.size() + inequalityKeyColumns.size();

    //Look for a matching recommended missing index
    List<DMVMissingIndex> missingIndexes = _missingIndexesByNumKeys.get( numKeyColumns ); // Find the right group depending on number of keys
    if (missingIndexes == null){
      missingIndexes = new ArrayList<>();
      _missingIndexesByNumKeys.put(numKeyColumns, missingIndexes);
    } else {
      // A match needs all three lists equal element by element in order. The same columns in a
      // different order produce a separate missing index.
      for (DMVMissingIndex missingIndex : missingIndexes) {
        //Found a match
        if (equalLists(equalityKeyColumns, missingIndex.getEqualityKeyColumns()) &&
            equalLists(inequalityKeyColumns, missingIndex.getInequalityKeyColumns()) &&
            equalLists(includeKeyColumns, missingIndex.getIncludeColumns())){
          return missingIndex;
        }
      }
      //No match found, fall through to create a new one
    }

    // Each new missing index is recorded in both its bucket and the flat set, which is what
    // getMissingIndexes exposes.
    final DMVMissingIndex missingIndex = new DMVMissingIndex(this, equalityKeyColumns, inequalityKeyColumns, includeKeyColumns);
    missingIndexes.add(missingIndex);
    _missingIndexes.add(missingIndex);
    return missingIndex;
  }

  /**
   * Returns the missing indexes.
   * @return the missing indexes
   */
  public Set<DMVMissingIndex> getMissingIndexes() {
    // Returns the live set; changes made by the caller affect this table usage.
    return _missingIndexes;
  }

  /**
   * Returns true if the two List<DMVMissingIndexColumn> columns lists are equal.
   * @param list1 first list
   * @param list2 second list
   * @return true if the two List<DMVMissingIndexColumn> columns lists are equal
   */
  private boolean equalLists(List<DMVMissingIndexColumn> list1, List<DMVMissingIndexColumn> list2) {
    // Comparison is order sensitive, and two empty lists are equal.
    if (list1.size() != list2.size()) {
      return false;
    }
    for (int colCtr = 0 ; colCtr < list1.size() ; colCtr++){
      if (!list1.get(colCtr).equals(list2.get(colCtr))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the indexes keyed by index ID.
   * @return the indexes keyed by index ID
   */
  public Map<Integer,DMVIndexUsage> getIndexesByIndexID() {
    // Live map iterated in ascending ID order, so the clustered index (ID 1) comes before any
    // other index with a higher ID.
    return _indexesByIndexID;
  }

  /**
   * Returns the indexes keyed by index name.
   *
   * @return the indexes keyed by index name
   */
  public Map<String,DMVIndexUsage> getIndexesByIndexName() {
    // Live map sorted by natural (case sensitive) string order of index names.
    return _indexesByIndexName;
  }

  /**
   * Returns true if the table is a source table.
   * @return true if the table is a source table.
   */
  public boolean isSourceTable() {
    // False when no data model table was found for this name.
    return (_abstractDBTable != null) && (_abstractDBTable instanceof DBTable);
  }

  /**
   * Returns true if the table is a typelist table.
   * @return true if the table is a typelist table
   */
  public boolean isTypelistTable() {
    return (_abstractDBTable != null) && (_abstractDBTable instanceof DBTypeListTable);
  }

  /**
   * Returns true if the table is a staging table.
   * @return true if the table is a staging table
   */
  public boolean isStagingTable() {
    return (_dbStagingTable != null);
  }

  @Override
  public DMVTableUsage getTableUsage() {
    // A table usage is its own table usage, unlike index usages which refer to their table.
    return this;
  }

  @Override
  public String toString() {
    return super.getTableName();
  }

}
