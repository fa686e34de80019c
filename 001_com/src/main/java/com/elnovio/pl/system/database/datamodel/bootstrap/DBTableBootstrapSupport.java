/*
 * Finds a table's standard bookkeeping columns by name and sorts its indexes, all inside the
 * constructor. The constructor reads the table type's editable, retireable and keyable flags and
 * the metadata's lockable and loadable flags to pick which finder methods run. Each finder scans
 * the supplied column array and stores the matching column in a field, which otherwise stays null.
 * The locking and load-command finders assert that their column exists, while the others do not.
 * buildIndexes then splits the metadata's indexes into single-column ones, keyed by their column,
 * and compound ones, kept both as a set of leading columns and as a list; the accessors hand back
 * these fields and live collections themselves.
 */
package com.elnovio.pl.system.database.datamodel.bootstrap;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumnKey;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bootstraps column and index information about a database table.
 */
public class DBTableBootstrapSupport {
  //--------------------------------------------------------------------------------------------
  //                                    INSTANCE VARIABLES
  //--------------------------------------------------------------------------------------------
  private TableMetadata _tableMetadata;
  /**
   * Every column of the table; each finder walks this whole array, so it must be assigned before
   * any finder runs.
   */
  private SourceColumn[] _allColumns;
  private SourceColumn _revIndepIdColumn;
  private SourceColumn[] _containerRIIdColumns;
  private SourceColumn _createUserColumn;
  private SourceColumn _updateUserColumn;
  private SourceColumn _createTimeColumn;
  private SourceColumn _updateTimeColumn;
  private SourceColumn _retiredColumn;
  private SourceColumn _publicIDColumn;
  /**
   * Column whose name matches the metadata's primary column, compared ignoring case; set only for
   * keyable tables.
   */
  private SourceColumn _idColumn;
  /**
   * Required for lockable tables, since findLockingColumn asserts that it was found; no accessor
   * exposes it.
   */
  private SourceColumn _lockingColumn;
  private SourceColumn _loadCommandColumn;
  private DBPrimaryKey _primaryKey;

  // key is the column of a single-column index, value is that index
  private Map<IndexColumnKey,IndexNode> _simpleIndexMap = new HashMap<IndexColumnKey,IndexNode>();

  // first column of each compound index
  private Set<IndexColumnKey> _compoundIndexSet = new HashSet<IndexColumnKey>();
  private List<IndexNode> _compoundIndexList = new ArrayList<IndexNode>();
  private String _name;

  /**
   * Constructor - bootstraps standard column references from the given table's columns
   */
  public DBTableBootstrapSupport(  TableMetadata tableMetadata,
                                   SourceColumn[] allColumns,
                                   DBPrimaryKey primaryKey,
                                   String name) {
    // The fields are assigned first because every finder and buildIndexes reads them; buildIndexes
    // then runs for every table, whatever its flags.
    _tableMetadata = tableMetadata;
    _allColumns = allColumns;
    _primaryKey = primaryKey;
    _name = name;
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

  //--------------------------------------------------------------------------------------------
  //                                    ACCESSORS
  //--------------------------------------------------------------------------------------------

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

  //--------------------------------------------------------------------------------------------
  //                                     PRIVATE METHODS
  //--------------------------------------------------------------------------------------------

  private void findEditableColumns() {
    // Each column is compared with the four editable column names ignoring case. The else-if chain
    // lets one column fill at most one slot, and with no break a later column of the same name
    // overwrites an earlier match.
    for (int i = 0; i < _allColumns.length; i++) {
      SourceColumn sc = _allColumns[i];

      if (Editable.CREATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(sc.getName())) {
        _createUserColumn = sc;
      }
      else if (Editable.UPDATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(sc.getName())) {
        _updateUserColumn = sc;
      }
      else if (Editable.CREATETIME_DYNPROP.getColumnName().equalsIgnoreCase(sc.getName())) {
        _createTimeColumn = sc;
      }
      else if (Editable.UPDATETIME_DYNPROP.getColumnName().equalsIgnoreCase(sc.getName())) {
        _updateTimeColumn = sc;
      }
    }
  }

  private void findRetireableColumn() {
    for (int i = 0; i < _allColumns.length; i++) {
      SourceColumn sc = _allColumns[i];
      // There is no break and no assertion, so the last match wins and a retireable table without
      // this column leaves the field null.
      if (sc.getName().equalsIgnoreCase(EditableRetireable.RETIRED_DYNPROP.getColumnName())) {
        _retiredColumn = sc;
      }
    }
  }

  private void findPublicIDColumn() {
    for (int i = 0; i < _allColumns.length; i++) {
      SourceColumn sc = _allColumns[i];
      if (Sourceable.PUBLICID_DYNPROP.getColumnName().equalsIgnoreCase(sc.getName())) {
        _publicIDColumn = sc;
      }
    }
  }

  private void findIDColumn() {
    if (_tableMetadata.getType().isKeyable()) {
      // The primary column's name is the one searched for; the isKeyable test repeats the
      // constructor's own guard.
      DBColumnMetadata idFD = _tableMetadata.getPrimaryColumn();
      for (int i = 0; i < _allColumns.length; i++) {
        SourceColumn sc = _allColumns[i];
        if (idFD.getColumnName().equalsIgnoreCase(sc.getName())) {
          _idColumn = sc;
        }
      }
    }
  }

  private void findLockingColumn() {
    for (int i = 0; i < _allColumns.length; i++) {
      SourceColumn sc = _allColumns[i];
      // Unlike the other finders this compares case-sensitively against a fixed name, and it stops
      // at the first match.
      if (sc.getName().equals("LockingColumn")) {
        _lockingColumn = sc;
        break;
      }
    }
    // Assert.check receives null when the column was found and a message naming the table
    // otherwise; every check in this class uses that idiom.
    Assert.check(_lockingColumn != null ? null : "did not find lockingcolumn for " + _name);
  }

  private void findLoadCommandColumn() {
    for (int i = 0; i < _allColumns.length; i++) {
      SourceColumn sc = _allColumns[i];
      // Case-insensitive, and the first match wins because of the break; the check that follows
      // demands a match for loadable tables.
      if (sc.getName().equalsIgnoreCase(Bean.LOADCOMMANDID_DYNPROP.getColumnName())) {
        _loadCommandColumn = sc;
        break;
      }
    }
    Assert.check(_loadCommandColumn != null ? null : "did not find loadcommandid for " + _name);
  }

  private void buildIndexes() {
    // build up the index map
    List<Index> baseIndexes = new ArrayList<Index>(_tableMetadata.getIndexes());
    for (Index baseIndex : baseIndexes) {
      IndexNode index = baseIndex.getIndexData();
      List<IndexColNode> indexcols = index.getColumns();
      // index has exactly one column
      if (indexcols.size()==1) {
        IndexColNode indexColumn = indexcols.get(0);
        // The lone column must sit at key position 1, otherwise the message names the index, the
        // table and the actual position.
        Assert.check(indexColumn.getKeyPosition() == 1 ? null
                  : "Key position for key column of simple index " + index.getName() + " found on " + _name + " must be 1, not " + indexColumn.getKeyPosition());
        // put replaces any earlier index on the same column key and returns it, so the map ends up
        // holding the last such index seen.
        IndexNode duplicateIndex = _simpleIndexMap.put(new IndexColumnKey(indexColumn), index);
        // Two single-column indexes on one column are accepted only if they agree: for example, a
        // unique and a non-unique index on the same column fail the first check, and a
        // clustered/non-clustered pair fails the second.
        if (duplicateIndex != null) {
          boolean siUnique = index.isUnique();
          boolean diUnique = duplicateIndex.isUnique();
          Assert.check(siUnique == diUnique ? null : "Both unique and non-unique index " + index.getName() + " found on " + _name);
          boolean siClustered = index.isClustered();
          boolean diClustered = duplicateIndex.isClustered();
          Assert.check(siClustered == diClustered ? null : "Both clustered and non-clustered index " + index.getName() + " found on " + _name);
        }
      }
      else {
        // Only the leading column goes into the set, so the set answers whether a column starts
        // some compound index, while the list keeps every compound index in metadata order.
        IndexColNode indexColumn = indexcols.get(0);
        _compoundIndexSet.add(new IndexColumnKey(indexColumn));

        _compoundIndexList.add(index);
      }
    }
  }

}
