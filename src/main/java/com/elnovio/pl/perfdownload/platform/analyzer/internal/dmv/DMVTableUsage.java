/*
 * Collects usage data for one table of a datamodel snapshot: the indexes registered on it and the
 * missing-index suggestions reported for it. addIndex keeps at most one index per index id and
 * files it in two sorted maps, by id and by name. getMissingIndexColumn hands out one shared
 * column object per name, and getMissingIndex compares column lists element by element, so lists
 * built from those shared objects find the DMVMissingIndex created earlier instead of making a new
 * one. The table type is not stored; each isXxxTable call looks the table up in the snapshot
 * again.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DMTable;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DMVTableUsage 
extends DMVObjectUsage
{
  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  public DMVTableUsage(DatamodelSnapshot datamodelSnapshot, String tableName) {
    super(datamodelSnapshot, tableName, 0);
  }

  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Methods
  //----------------------------------------------------------------------------

  public DMVIndexUsage addIndex(DMVIndexUsage indexUsage) {
    // The index id is the deduplication key, so a second index with the same id is never stored.
    Integer indexKey = indexUsage.getIndexId();
    DMVIndexUsage foundIndexUsage = _indexesByIndexID.get(indexKey);
    // On a duplicate id, the stored instance is returned and the argument is dropped, so callers
    // should keep using the returned object. The name map is not touched in this case.
    if (foundIndexUsage != null) {
      return foundIndexUsage;
    }

    // Both maps are filled together for a new id. If two different ids share a name, the later one
    // replaces the earlier one in the name map, but both stay in the id map.
    _indexesByIndexID.put(indexKey, indexUsage);
    _indexesByIndexName.put(indexUsage.getIndexName(), indexUsage);
    return indexUsage;
  }
  
  //----------------------------------------------------------------------------

  public DMVMissingIndexColumn getMissingIndexColumn(String columnName) {
    // Get-or-create: each column name maps to one DMVMissingIndexColumn for the life of this table
    // usage, so repeated calls with "col1" return the same object.
    DMVMissingIndexColumn mic = _missingIndexColumnsByName.get(columnName);
    if (mic != null) {
      return mic;
    }
    
    mic = new DMVMissingIndexColumn(columnName);
    _missingIndexColumnsByName.put(columnName, mic);
    return mic;
  }
  
  //----------------------------------------------------------------------------
  
  public DMVMissingIndex getMissingIndex(
      List<DMVMissingIndexColumn> equalityKeyColumns,
      List<DMVMissingIndexColumn> inequalityKeyColumns,
      List<DMVMissingIndexColumn> includeKeyColumns) {
    
    // The bucket key counts only equality and inequality columns; include columns are ignored
    // here. For example, equality [a, b] and inequality [c] go to bucket 3 whatever the include
    // list holds.
    int numKeyColumns = equalityKeyColumns.size() + inequalityKeyColumns.size();
    List<DMVMissingIndex> missingIndexes = _missingIndexesByNumKeys.get(numKeyColumns);
    if (missingIndexes == null) {
      missingIndexes = new ArrayList<DMVMissingIndex>();
      _missingIndexesByNumKeys.put(numKeyColumns, missingIndexes);
    }
    
    // This is a linear scan within the bucket. A match needs all three lists equal in size and
    // order, so [a, b] and [b, a] give two different missing indexes.
    for (DMVMissingIndex missingIndex : missingIndexes) {
      if (  equalLists(equalityKeyColumns, missingIndex.getEqualityKeyColumns())
         && equalLists(inequalityKeyColumns, missingIndex.getInequalityKeyColumns())
         && equalLists(includeKeyColumns, missingIndex.getIncludeColumns())) {
        return missingIndex;
      }
    }
    
    // A new entry is added both to its bucket, for later lookups, and to the flat set returned by
    // getMissingIndexes.
    DMVMissingIndex missingIndex = new DMVMissingIndex(
        this, equalityKeyColumns, inequalityKeyColumns, includeKeyColumns);
    missingIndexes.add(missingIndex);
    _missingIndexes.add(missingIndex);
    return missingIndex;
  }
  
  //----------------------------------------------------------------------------
  
  public Set<DMVMissingIndex> getMissingIndexes() {
    // Returns the live set, not a copy, so it reflects later getMissingIndex calls.
    return _missingIndexes;
  }
  
  //----------------------------------------------------------------------------
  
  private boolean equalLists(List<DMVMissingIndexColumn> list1, List<DMVMissingIndexColumn> list2) {
    // The check is order-sensitive: position i of one list is compared with position i of the
    // other through equals. Two empty lists count as equal.
    if (list1.size() != list2.size()) {
      return false;
    }
    
    for (int colCtr = 0; colCtr < list1.size(); ++colCtr) {
      if (!list1.get(colCtr).equals(list2.get(colCtr))) {
        return false;
      }
    }
    
    return true;
  }
  
  //----------------------------------------------------------------------------
  
  public Map<Integer, DMVIndexUsage> getIndexesByIndexID() {
    // Returns the live TreeMap, so iteration runs in ascending index id and changes made by a
    // caller alter this table's state.
    return _indexesByIndexID;
  }
  
  //----------------------------------------------------------------------------

  public Map<String, DMVIndexUsage> getIndexesByIndexName() {
    return _indexesByIndexName;
  }
  
  //----------------------------------------------------------------------------
  
  public boolean isSourceTable() {
    return getDMTableType() == DMTable.TableType.MAIN;
  }

  //----------------------------------------------------------------------------

  public boolean isTypelistTable() {
    return getDMTableType() == DMTable.TableType.TYPELIST;
  }
  
  //----------------------------------------------------------------------------

  public boolean isStagingTable() {
    return getDMTableType() == DMTable.TableType.STAGING;
  }
  
  //----------------------------------------------------------------------------

  private DMTable.TableType getDMTableType() {
    // A table missing from the snapshot gives a null type, so isSourceTable, isTypelistTable and
    // isStagingTable all return false for it.
    DMTable table = getDatamodelSnapshot().getTable(getTableName());
    return (table == null) ? null : table.getType();
  }

  //----------------------------------------------------------------------------
  
  //----------------------------------------------------------------------------
  // DMVObjectUsage Implementation
  //----------------------------------------------------------------------------

  @Override
  public DMVTableUsage getTableUsage() {
    // A table is its own table usage, so code working on any DMVObjectUsage can reach the owning
    // table uniformly.
    return this;
  }
  
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Object Implementation
  //----------------------------------------------------------------------------

  @Override
  public String toString() {
    // Prints only the table name, so two usages of the same table from different snapshots print
    // the same.
    return super.getTableName();
  }

  //----------------------------------------------------------------------------
  
  //----------------------------------------------------------------------------
  // Member Variables
  //----------------------------------------------------------------------------
      
  private final Map<Integer, DMVIndexUsage> _indexesByIndexID =
      new TreeMap<Integer, DMVIndexUsage>();
  
  /**
   * Holds the same entries as the id map, keyed by index name and sorted by name. Both maps are
   * filled only by addIndex.
   */
  private final Map<String, DMVIndexUsage> _indexesByIndexName =
      new TreeMap<String, DMVIndexUsage>();
  
  /**
   * HashMap with no ordering. It backs getMissingIndexColumn's one-object-per-name rule.
   */
  private final Map<String, DMVMissingIndexColumn> _missingIndexColumnsByName =
      new HashMap<String, DMVMissingIndexColumn>();

  /**
   * Buckets missing indexes by key-column count, so getMissingIndex only compares candidates with
   * the same number of key columns.
   */
  private final Map<Integer, List<DMVMissingIndex>> _missingIndexesByNumKeys =
      new HashMap<Integer, List<DMVMissingIndex>>();

  /**
   * Flat view of every missing index created through getMissingIndex, across all buckets.
   */
  private final Set<DMVMissingIndex> _missingIndexes = new HashSet<DMVMissingIndex>();
  
  //----------------------------------------------------------------------------
}
