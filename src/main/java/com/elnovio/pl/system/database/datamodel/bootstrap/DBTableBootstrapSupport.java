/*
 * Locates a table's special-purpose columns and groups its indexes while bootstrapping from source
 * metadata. The constructor does all the work. Depending on whether the table type is editable,
 * retireable or keyable, and whether the table is lockable or loadable, it searches the supplied
 * columns by name for the audit, retired, public ID, ID, locking and load-command columns. It then
 * sorts the metadata indexes into single-column and compound groups. The getters expose these
 * results afterwards, and a column whose feature does not apply stays null.
 */
package com.elnovio.pl.system.database.datamodel.bootstrap;

import com.elnovio.commons.entity.Loadable;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumnKey;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.Editable;
import entity.KeyableBean;
import entity.Retireable;

import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * Support for bootstrapping table metadata from source metadata.
 */
public class DBTableBootstrapSupport
{
  // Source metadata
  private TableMetadata _tableMetadata;
  /**
   * Holds every column of the table; each find method searches this array by name.
   */
  private SourceColumn[] _allColumns;

  // Columns
  private SourceColumn _revIndepIdColumn;
  private SourceColumn[] _containerRIIdColumns;
  
  private SourceColumn _createUserColumn;
  private SourceColumn _updateUserColumn;
  private SourceColumn _createTimeColumn;
  private SourceColumn _updateTimeColumn;
  private SourceColumn _retiredColumn;
  private SourceColumn _publicIDColumn;
  private SourceColumn _idColumn;

  private SourceColumn _lockingColumn;
  private SourceColumn _loadCommandColumn;
  
  private DBPrimaryKey _primaryKey;
  
  // Indexes
  private Map<IndexColumnKey, IndexNode> _simpleIndexMap = new HashMap<IndexColumnKey, IndexNode>();
  /**
   * Holds the leading-column keys of compound indexes; several compound indexes starting with the
   * same column give one entry.
   */
  private Set<IndexColumnKey> _compoundIndexSet = new HashSet<IndexColumnKey>();
  /**
   * Holds every compound index, in metadata order.
   */
  private List<IndexNode> _compoundIndexList = new ArrayList<IndexNode>();
  private String _name;
  
  public DBTableBootstrapSupport( TableMetadata tableMetadata, SourceColumn[] allColumns, DBPrimaryKey primaryKey, String name ) {
    _tableMetadata = tableMetadata;
    _allColumns = allColumns;
    _primaryKey = primaryKey;
    _name = name;

    // Each finder reads only _allColumns and _tableMetadata, which are set just above, and all of
    // them run before buildIndexes.
    if (_tableMetadata.getType().isEditable()) {
        findEditableColumns();
    }
    if (_tableMetadata.getType().isRetireable()) {
        findRetireableColumn();
    }
    if (_tableMetadata.getType().isKeyable()) {
        findPublicIDColumn();
        findIDColumn();
    }
    if (_tableMetadata.isLockable()) {
        findLockingColumn();
    }
    if (_tableMetadata.isLoadable()) {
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

  public Map<IndexColumnKey, IndexNode> getSimpleIndexMap() {
      return _simpleIndexMap;
  }
  public Set<IndexColumnKey> getCompoundIndexSet() {
      return _compoundIndexSet;
  }
  public List<IndexNode> getCompoundIndexList() {
      return _compoundIndexList;
  }
    
  //------------------
  private void findEditableColumns() {
      // Name matching ignores case and never breaks out of the loop, so if two columns match the
      // same name the later one is kept.
      for (SourceColumn column : _allColumns) {
        if (Editable.CREATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
          _createUserColumn = column;
        }
        else if (Editable.UPDATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
          _updateUserColumn = column;
        }
        else if (Editable.CREATETIME_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
          _createTimeColumn = column;
        }
        else if (Editable.UPDATETIME_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
          _updateTimeColumn = column;
        }
      }
  }
  
  private void findRetireableColumn() {
      for (SourceColumn column : _allColumns) {
          if (column.getName().equalsIgnoreCase(Retireable.RETIRED_DYNPROP.getColumnName())) {
              _retiredColumn = column;
          }
      }
  }

  private void findPublicIDColumn() {
      for (SourceColumn column : _allColumns) {
          if (KeyableBean.PUBLICID_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
              _publicIDColumn = column;
          }
      }
  }

  private void findIDColumn() {
      if (_tableMetadata.getType().isKeyable()) {
          // The ID column is found through the table's primary column metadata rather than through
          // a fixed name.
          DBColumnMetadata idFD = _tableMetadata.getPrimaryColumn();

          for (SourceColumn column : _allColumns) {
              if (idFD.getColumnName().equalsIgnoreCase(column.getName())) {
                  _idColumn = column;
              }
          }
      }
  }
  
  private void findLockingColumn() {
    for (SourceColumn column : _allColumns) {
        // Unlike the other finders, this match is case-sensitive and stops at the first hit.
        if (column.getName().equals("LockingColumn")) {
            _lockingColumn = column;
            break;
          }
      }
    // The check receives null when the column was found and a message naming the table otherwise,
    // so a lockable table must have this column.
    Assert.check(_lockingColumn != null ? null : "did not find lockingcolumn for " + _name);
  }

  private void findLoadCommandColumn() {
      // The first case-insensitive match wins, and a loadable table must have one.
      for (SourceColumn column : _allColumns) {
          if (column.getName().equalsIgnoreCase(Loadable.LOADCOMMANDID_DYNPROP.getColumnName()))
          {
              _loadCommandColumn = column;
              break;
          }
      }
      Assert.check(_loadCommandColumn != null ? null : "did not find loadcommandid for " + _name);
  }
  
  private void buildIndexes() {
      // Iterates over a copy of the metadata's index list.
      List<Index> baseIndexes = new ArrayList<Index>(_tableMetadata.getIndexes());
      
      for (Index baseIndex : baseIndexes) {
          IndexNode index = baseIndex.getIndexData();
          List<IndexColNode> indexcols = index.getColumns();
  
          if (indexcols.size() == 1) {
              // It is a simple index.
              IndexColNode indexColumn = indexcols.get(0);
              
              // A one-column index must have its column at key position 1.
              Assert.check(indexColumn.getKeyPosition() == 1 ? null
                      : "Key position for key column of simple index " + index.getName() +
                      " found on " + _name + " must be 1, not " + indexColumn.getKeyPosition());
              // put returns the index stored before for the same column key, if any; the new index
              // replaces it in the map.
              IndexNode duplicateIndex = _simpleIndexMap.put(new IndexColumnKey( indexColumn ), index);
              if (duplicateIndex != null) {
                  boolean siUnique = index.isUnique();
                  boolean diUnique = duplicateIndex.isUnique();
                  // Two single-column indexes on the same column are allowed only when their
                  // uniqueness agrees, e.g. two unique ones pass while a unique one and a
                  // non-unique one fail.
                  Assert.check(siUnique == diUnique ? null
                          : "Both unique and non-unique index " + index.getName() +
                          " found on " + _name);
              }
          } else {
              // A compound index: record its leading column and the index itself
              IndexColNode indexColumn = indexcols.get(0);
              _compoundIndexSet.add(new IndexColumnKey( indexColumn) );
              _compoundIndexList.add(index);
          }
      }
  }
}
