/*
 * Scans a table's source columns once, in the constructor, to pick out the columns that matter for
 * the table's type, then sorts the table's indexes into single-column and multi-column groups.
 * Which column searches run depends on flags from the table metadata; a column whose search does
 * not run, or finds nothing, stays null. The single-column indexes are kept in a map keyed by
 * their column, and the multi-column ones in a list, with their first column recorded in a set.
 * All results are read through getters after construction.
 */
package com.elnovio.pl.system.database.datamodel.bootstrap;

import com.elnovio.commons.entity.Loadable;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumnKey;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.Editable;
import entity.Retireable;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs the mechanics of building up information about columns
 * within the database table, so it can be utilized by a more
 * physically and logically oriented view of the table structure.
 */
public class DBTableBootstrapSupport
{
  /**
   * All searches and the index build run here, so every getter is ready once the constructor
   * returns.
   */
  public DBTableBootstrapSupport(TableMetadata tm, 
                                 SourceColumn[] allColumns,
                                 DBPrimaryKey pk,
                                 String name)
  {
    _tableMetadata = tm;
    _allColumns = allColumns;
    _primaryKey = pk;
    _name = name;

    if(_tableMetadata.getType().isEditable()) {
      findEditableColumns();
    }

    if(_tableMetadata.getType().isRetireable()) {
      findRetireableColumn();
    }

    // A keyable table gets both its public ID column and its ID column.
    if(_tableMetadata.getType().isKeyable()) {
      findPublicIDColumn();
      findIDColumn();
    }

    if(_tableMetadata.isLockable()) {
      findLockingColumn();
    }

    if(_tableMetadata.isLoadable()) {
      findLoadCommandColumn();
    }

    buildIndexes();
  }

  public SourceColumn getRevIndepIdColumn() {
    return _revIndepIdColumn;
  }
  
  public SourceColumn[] getContainerRIIdColumns() {
    return _containerRIIdColumns;
  }

  public SourceColumn getCreateUserColumn() {
    return _createUserColumn;
  }

  public SourceColumn getUpdateUserColumn() {
    return _updateUserColumn;
  }

  public SourceColumn getCreateTimeColumn() {
    return _createTimeColumn;
  }

  public SourceColumn getUpdateTimeColumn() {
    return _updateTimeColumn;
  }

  public SourceColumn getRetiredColumn() {
    return _retiredColumn;
  }

  public SourceColumn getPublicIDColumn() {
    return _publicIDColumn;
  }

  public SourceColumn getIdColumn() {
    return _idColumn;
  }

  public SourceColumn getLoadCommandColumn() {
    return _loadCommandColumn;
  }

  public
  Map<IndexColumnKey, IndexNode> getSimpleIndexMap() {
    return _simpleIndexMap;
  }

  public
  Set<IndexColumnKey> getCompoundIndexSet() {
    return _compoundIndexSet;
  }

  public
  List<IndexNode> getCompoundIndexList() {
    return _compoundIndexList;
  }


  /**
   * Each column is checked against the four names in turn, case-insensitively, and can fill at
   * most one field; if two columns match the same name, the later one wins.
   */
  private void findEditableColumns() {
    for(SourceColumn column : _allColumns) {
      if(Editable.CREATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
        _createUserColumn = column;
      } else if(Editable.UPDATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
        _updateUserColumn = column;
      } else if(Editable.CREATETIME_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
        _createTimeColumn = column;
      } else if(Editable.UPDATETIME_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
        _updateTimeColumn = column;
      }
    }
  }

  private void findRetireableColumn() {
    for(SourceColumn column : _allColumns) {
      if(column.getName().equalsIgnoreCase(Retireable.RETIRED_DYNPROP.getColumnName())) {
        _retiredColumn = column;
      }
    }
  }

  /**
   * No early exit, so with duplicate matches the last column is kept.
   */
  private void findPublicIDColumn() {
    for(SourceColumn column : _allColumns) {
      if(Sourceable.PUBLICID_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
        _publicIDColumn = column;
      }
    }
  }

  /**
   * The ID column is the one whose name matches, ignoring case, the table metadata's primary
   * column.
   */
  private void findIDColumn() {
    if(_tableMetadata.getType().isKeyable()) {
      DBColumnMetadata idFD = _tableMetadata.getPrimaryColumn();

      for(SourceColumn column : _allColumns) {
        if(idFD.getColumnName().equalsIgnoreCase(column.getName())) {
          _idColumn = column;
        }
      }
    }
  }

  private void findLockingColumn() {
    for(SourceColumn column : _allColumns) {
      // Unlike the other searches, this name match is exact and case-sensitive.
      if(column.getName().equals("LockingColumn")) {
        _lockingColumn = column;
        break;
      }
    }
    // The check receives null when the column was found, or otherwise a message naming the table.
    Assert.check(_lockingColumn != null ? null : "did not find lockingcolumn for " + _name);
  }

  private void findLoadCommandColumn() {
    for(SourceColumn column : _allColumns) {
      if(column.getName().equalsIgnoreCase(Loadable.LOADCOMMANDID_DYNPROP.getColumnName())) {
        _loadCommandColumn = column;
        break;
      }
    }
    Assert.check(_loadCommandColumn != null ? null : "did not find loadcommandid for " + _name);
  }

  private void buildIndexes() {
    // Works on a copy of the metadata's index list.
    List<Index> baseIndexes = new ArrayList<Index>(_tableMetadata.getIndexes());

    // Each index must list at least one column, since both branches read its first column.
    for(Index baseIndex : baseIndexes) {
      IndexNode index = baseIndex.getIndexData();
      List<IndexColNode> indexcols = index.getColumns();

      if(indexcols.size() == 1) {    // simple index
        IndexColNode indexColumn = indexcols.get(0);

        // A single-column index must have its key column at position 1.
        Assert.check(indexColumn.getKeyPosition() == 1 ? null
                     : "Key position for key column of simple index " + index.getName() +
                     " found on " + _name + " must be 1, not " + indexColumn.getKeyPosition());

        // A second simple index on the same column replaces the first in the map; the earlier one
        // is returned for the uniqueness check.
        IndexNode duplicateIndex = _simpleIndexMap.put(new IndexColumnKey(indexColumn), index);

        if(duplicateIndex != null) {
          boolean siUnique = index.isUnique();
          boolean diUnique = duplicateIndex.isUnique();

          // Two simple indexes on one column are allowed only if both are unique or both
          // non-unique.
          Assert.check(siUnique == diUnique ? null
                       : "Both unique and non-unique index " + index.getName() +
                       " found on " + _name);
        }
      } else {
        // For a compound index such as (A, B), only the key for A goes into the set, while the
        // whole index goes into the list.
        IndexColNode indexColumn = indexcols.get(0);

        _compoundIndexSet.add(new IndexColumnKey(indexColumn));
        _compoundIndexList.add(index);
      }
    }
  }

  private
  TableMetadata _tableMetadata;

  private
  SourceColumn[] _allColumns;

  private
  SourceColumn _revIndepIdColumn;

  private
  SourceColumn[] _containerRIIdColumns;

  private
  SourceColumn _createUserColumn;
  private
  SourceColumn _updateUserColumn;
  private
  SourceColumn _createTimeColumn;
  private
  SourceColumn _updateTimeColumn;

  private
  SourceColumn _retiredColumn;

  private
  SourceColumn _publicIDColumn;

  private
  SourceColumn _idColumn;

  private
  SourceColumn _lockingColumn;

  private
  SourceColumn _loadCommandColumn;

  private
  DBPrimaryKey _primaryKey;

  /**
   * One entry per indexed column; the latest index for that column is the one kept.
   */
  private
  Map<IndexColumnKey, IndexNode> _simpleIndexMap = new HashMap<IndexColumnKey, IndexNode>();
  /**
   * Keys of the first columns of compound indexes; a column that leads several compound indexes
   * appears once.
   */
  private
  Set<IndexColumnKey> _compoundIndexSet = new HashSet<IndexColumnKey>();
  /**
   * Every compound index, in the order the metadata lists them.
   */
  private
  List<IndexNode> _compoundIndexList = new ArrayList<IndexNode>();


  private
  String _name;
}
