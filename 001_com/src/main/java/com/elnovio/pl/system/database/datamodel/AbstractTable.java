/*
 * Models one database table by its name, tablespace and a shadow-table name derived from the
 * lower-cased name, and runs plain SQL against it: row counts, catalog existence and block counts,
 * and deletes. SQL is built by concatenating the table name and, where given, a caller's where
 * clause. All of it runs on the database returned by getDatabase(), except deleteAll, which goes
 * to DatabaseDependencies directly. Index lookup by name is served from a case-insensitive map
 * built lazily from the index array. Subclasses supply the column, key, row and type-key details.
 * The registry id is only available after initUniqueId has been called.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.database.datamodel.datadistribution.AbstractTableDataDistributionSupport;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms;
import com.elnovio.pl.system.database.registry.UniqueTableIdentifier;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.api.database.DatabaseRow;
import gw.api.database.WebDBTable;
import gw.datatype.JdbcType;
import gw.entity.ITypeList;
import gw.util.CaseInsensitiveHashMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractTable implements Nameable, WebDBTable {

  /**
   * Used verbatim in every SQL string this class builds, so the case it was given in is the case
   * the database sees.
   */
  String _name;
  String _lowerCaseName;
  private String _tableSpaceName;
  private UniqueTableIdentifier _uniqueTableIdentifier;
  /**
   * Not derived here; stays 0 until setObjectID is called.
   */
  private int _objectID;
  private String _testHarnessShadowName;

  /**
   * Never assigned in this class; while a subclass leaves it null, getColumnBasedIndexByName
   * returns null for any name.
   */
  protected DBColumnBasedIndex[] _columnBasedIndexes;
  /**
   * Built on the first lookup and not rebuilt afterwards, so it reflects the index array as it
   * stood at that moment.
   */
  protected CaseInsensitiveHashMap<String, DBColumnBasedIndex> _columnBasedIndexesByName;

  AbstractTable(String tableName, String tableSpaceName) {
    _name = tableName;
    _lowerCaseName = tableName.toLowerCase();
    _tableSpaceName = tableSpaceName;
    // The shadow name comes from the lower-cased name, while getTempTableName transforms the name
    // in its original case.
    _testHarnessShadowName = SchemaConstants.getConstants().transformTableToShadowTable(_lowerCaseName);
  }

  /**
   * Name of the shadow table used by the testing harness DB code.
   */
  public String getTestHarnessShadowName() {
    return _testHarnessShadowName;
  }

  public DBColumnBasedIndex[] getColumnBasedIndexes() {
    return _columnBasedIndexes;
  }

  /**
   * Returns null if no such index exists
   */
  public DBColumnBasedIndex getColumnBasedIndexByName(String indexName) {
    // When indexes share a name ignoring case, the later one in the array wins, because put
    // replaces the earlier entry.
    if (_columnBasedIndexesByName == null && _columnBasedIndexes != null) {
      _columnBasedIndexesByName = new CaseInsensitiveHashMap<String, DBColumnBasedIndex>();
      for (DBColumnBasedIndex index : _columnBasedIndexes) {
        _columnBasedIndexesByName.put(index.getName(), index);
      }
    }
    if (_columnBasedIndexesByName == null) {
      return null;
    }
    return _columnBasedIndexesByName.get(indexName);
  }

  public String getTableSpaceName() {
    return _tableSpaceName;
  }

  @Override
  public String getName() {
    return _name;
  }

  public String getLowerCaseName() {
    return _lowerCaseName;
  }

  public UniqueTableIdentifier getUniqueTableIdentifier() {
    return _uniqueTableIdentifier;
  }

  public StandardDataModel getDataModel() {
    // Throws ClassCastException if the database's data model is not a StandardDataModel.
    return (StandardDataModel) getDatabase().getDataModel();
  }

  /**
   * returns the name of the temp table for this table
   */
  public String getTempTableName() {
    return SchemaConstants.getConstants().transformTableToTempTable(_name);
  }

  /**
   * Looks up this table's unique id in the table registry.
   */
  public void initUniqueId() {
    // Until this runs, getUniqueTableIdentifier returns null.
    _uniqueTableIdentifier = DatabaseDependencies.getTableRegistry().getId(_name);
  }

  public int getObjectID() {
    return _objectID;
  }

  public void setObjectID(int objectID) {
    _objectID = objectID;
  }

  public int getRowCount() {
    return getDatabase().selectInteger("SELECT COUNT(*) FROM " + _name);
  }

  /**
   * Counts the rows of this table matching the optional where clause.
   *
   * @return length 3 Integer array [total, # of retired rows, # of rows with loadcommandid not null].
   *         If the table does not have a retired column or is not loadable then the corresponding number
   *         is null instead.
   */
  public Integer[] getRowRetiredAndLoadedThroughStagingTablesCount(String whereClause) {
    // Both flags stay false for subclasses that are not DBTable, so those always take the
    // plain-count branch.
    boolean retireable = false;
    boolean loadable = false;

    if (this instanceof DBTable) {
      DBTable dbTable = (DBTable) this;
      retireable = dbTable.getRetiredColumn() != null;
      loadable = dbTable.isLoadable();
    }

    // Each branch sums only the columns the table has, so no query names a column that is missing.
    // For example, a retireable, non-loadable table with 10 matching rows, 3 of them with retired
    // not 0, yields [10, 3, null].
    if (!retireable && !loadable) { // neither retireable nor loadable
      return new Integer[]{getRowCount(whereClause), null, null};
    } else if (!loadable) { // just retireable
      List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER},
        "SELECT COUNT(*), SUM(CASE retired WHEN 0 THEN 0 ELSE 1 END) FROM " + _name +
          (StringUtils.isEmpty(whereClause) ? "" : " where " + whereClause));
      Object[] result = results.get(0);
      // SUM yields SQL NULL when no rows match, while COUNT(*) yields 0, so a null sum is reported
      // as 0.
      Integer numNulls = result[1] == null ? 0 : (Integer) result[1];
      return new Integer[]{(Integer) result[0], numNulls, null};
    } else if (!retireable) { // just loadable
      List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER},
        "SELECT COUNT(*), SUM(CASE WHEN loadcommandid IS NULL THEN 0 ELSE 1 END) FROM " + _name +
          (StringUtils.isEmpty(whereClause) ? "" : " where " + whereClause));
      Object[] result = results.get(0);
      Integer numLoaded = result[1] == null ? 0 : (Integer) result[1];
      return new Integer[]{(Integer) result[0], null, numLoaded};
    } else { // both retireable and loadable
      // Counts all three in one scan; with no rows matching, the result is [0, 0, 0].
      List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER},
        "SELECT COUNT(*), SUM(CASE retired WHEN 0 THEN 0 ELSE 1 END), SUM(CASE WHEN loadcommandid IS NULL THEN 0 ELSE 1 END) FROM " +
          _name + (StringUtils.isEmpty(whereClause) ? "" : " where " + whereClause));
      Object[] result = results.get(0);
      Integer numNulls = result[1] == null ? 0 : (Integer) result[1];
      Integer numLoaded = result[2] == null ? 0 : (Integer) result[2];
      return new Integer[]{(Integer) result[0], numNulls, numLoaded};
    }
  }

  public int getRowCount(String whereClause) {
    // A null or empty whereClause counts the whole table; otherwise it is appended after " where "
    // as raw SQL.
    return getDatabase().selectInteger("SELECT COUNT(*) FROM " + _name + (StringUtils.isEmpty(whereClause) ? "" : " where " + whereClause));
  }

  public int getBlockCount() {
    return getDatabase().getDBCatalogSupport().getTableBlockCount(_name);
  }

  /**
   * returns exposed name + "." + columnName
   */
  String getQualifiedName(String exposedName, String columnName) {
    // For example, "t" and "id" give "t.id".
    return (exposedName + '.') + columnName;
  }

  public boolean exists() {
    return tableExists(_name);
  }

  private boolean tableExists(String tableName) {
    return getDatabase().getDBCatalogSupport().tableExists(tableName);
  }

  public boolean isTempTable() {
    // Subclasses that stand for temp tables can override this.
    return false;
  }

  public void deleteAll() {
    // Bypasses getDatabase(), so an override of that method does not affect this delete;
    // clearTable goes through getDatabase() and also returns the update count.
    DatabaseDependencies.getDatabase().update("DELETE FROM " + _name);
  }

  public TableDataDist getTableDataDist(Map tddsByName, ITypeList[] typeLists, Map customRequests, Set fkColumnsToSkip, EntityBundle bundle, DatabaseDataDist databaseDataDist, DataDistRunParms runParms) {
    // Builds a new support object for each call and delegates to it with this table.
    AbstractTableDataDistributionSupport atdds = new AbstractTableDataDistributionSupport(this);
    return atdds.getTableDataDist(tddsByName, typeLists, customRequests, fkColumnsToSkip, bundle, databaseDataDist, runParms);
  }

  public DBArrayTable[] getArrayTables() {
    // Returns an empty array rather than null, so callers can iterate without a check.
    return new DBArrayTable[0]; //default
  }

  @Override
  public String toString() {
    return getName();
  }

  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  protected DBCatalogSupport getDBCatalogSupport() {
    return getDatabase().getDBCatalogSupport();
  }

  public abstract DatabaseRow[] getDatabaseRows();

  /**
   * Returns a list of the foreign key fields reportable for this table, excluding those
   * to be skipped.
   */
  public abstract DBColumn[] getReportableForeignKeyColumns(Set fksToSkip);

  public abstract DBTable getDBTable();

  public abstract List<String> getTypeKeyColumnNames(ITypeList typeList);

  public abstract String getTypeKeyDistributionQuery(String columnName, ITypeList extension, String filter);

  public abstract List<String> getBlobColumnNames();

  public abstract List<String> getClobColumnNames();

  public abstract List<String> getBooleanColumnNames();

  public abstract DBColumn getDBColumn(String name);

  public abstract DBPrimaryKey getPrimaryKey();

  public abstract DBColumn[] getDBColumns();

  /**
   * Returns the value of the update call, the number of rows the DELETE reports.
   */
  public int clearTable() {
    return getDatabase().update("DELETE FROM " + getName());
  }
}
