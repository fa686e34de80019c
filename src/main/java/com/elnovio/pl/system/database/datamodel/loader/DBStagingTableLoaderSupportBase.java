package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SubTypeStagingColumn;

/**
 * Base for per-staging-table loader support. It reads the staging table's name, columns, subtype
 * column and target table once, at construction, so subclasses use these fields instead of asking
 * the staging table again.
 */
public abstract class DBStagingTableLoaderSupportBase {

  protected DBStagingTable _stagingTable;
  protected String _name;
  protected DBTable _dbTable;
  protected SubTypeStagingColumn _subTypeStagingColumn;
  protected AbstractStagingColumn[] _allColumns;
  protected LoaderParallelUpdate _loaderParallelUpdate;

  /**
   * @param stagingTable staging table
   */
  public DBStagingTableLoaderSupportBase(DBStagingTable stagingTable) {
    _stagingTable = stagingTable;
    _allColumns = _stagingTable.getAllColumns();
    _name = _stagingTable.getName();
    _subTypeStagingColumn = _stagingTable.getSubTypeColumn();
    _dbTable = _stagingTable.getDBTable();
    // Each instance owns one LoaderParallelUpdate, labelled "TopLevel" and named after the staging
    // table. getLoaderParallelUpdate always returns this same object.
    _loaderParallelUpdate = new LoaderParallelUpdate("TopLevel", _name, null);
  }

  /**
   * @param exposedName view alias (ordinal number can be added to it, like 'So' or 'So2')
   * @param columnName column, whose name should be added to prefix to form a qualified name,
   * that refers to data column in a view
   * @return String column name prefixed with alias of the view
   */
  protected String getQualifiedName (String exposedName, String columnName) {
    // For example, exposedName "So2" and columnName "ID" give "So2.ID". No quoting is added, so
    // both parts must already be usable as SQL identifiers.
    return exposedName + "." + columnName;
  }

  protected LoaderParallelUpdate getLoaderParallelUpdate() {
    return _loaderParallelUpdate;
  }

}
