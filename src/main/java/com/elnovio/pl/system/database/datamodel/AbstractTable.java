/*
 * Describes one database table by name and gives shared helpers that run SQL against it: row
 * counts, an existence check, deleting every row, and data distribution collection. Subclasses
 * supply the column, key and upgrade details through the abstract methods, and they fill
 * _columnBasedIndexes, which the lookup methods search. Each table built through the public path
 * gets one ShadowTable that uses the transformed shadow name. The shadow serves only for upgrade
 * work, and its create and drop calls are passed back to the owning table. Most SQL is produced by
 * the current database's support objects, which are reached through DatabaseDependencies at call
 * time.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.datadistribution.AbstractTableDataDistributionSupport;
import com.elnovio.pl.system.database.datamodel.datadistribution.CustomDataDistributionRequest;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionCollectionContext;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractTableUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.IUpgradeableDatabaseObject;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;

import entity.DatabaseDataDist;
import entity.TableDataDist;

import gw.api.database.DatabaseRow;
import gw.api.database.WebDBTable;
import gw.entity.ITypeList;
import gw.pl.persistence.core.Bundle;
import gw.util.CiHashMap;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

import typekey.DataDistributionType;

/**
 * Instances are identified by _name, and toString returns that name, so log and message text shows
 * the raw table name.
 */
public abstract class AbstractTable
    implements Nameable, WebDBTable, IUpgradeableDatabaseObject
{
  protected final String _name;
  /**
   * Computed once in the constructor, so getLowerCaseName never allocates; the shadow name below
   * is derived from this lowercase form, not from _name.
   */
  protected final String _lowerCaseName;
  private String _testHarnessShadowName;
  /**
   * Set by subclasses; it may stay null, and every lookup below treats null as having no indexes.
   */
  protected DBColumnBasedIndex[] _columnBasedIndexes;
  /**
   * Built the first time a lookup by name needs it and never rebuilt, so _columnBasedIndexes must
   * be assigned before the first getColumnBasedIndexByName call; a later reassignment is not seen
   * by name lookups.
   */
  private final LocklessLazyVar<CiHashMap<String, DBColumnBasedIndex>> _columnBasedIndexesByName = new LocklessLazyVar<CiHashMap<String, DBColumnBasedIndex>>()
  {
    protected CiHashMap<String, DBColumnBasedIndex> init()
    {
      CiHashMap<String, DBColumnBasedIndex> columnBasedIndexesByName = new CiHashMap<String, DBColumnBasedIndex>();
      for (DBColumnBasedIndex index : _columnBasedIndexes)
      {
        columnBasedIndexesByName.put(index.getName(), index);
      }
      return columnBasedIndexesByName;
    }
  };

  /**
   * Holds the shadow for a normal table and null for a ShadowTable, so a shadow never has a shadow
   * of its own.
   */
  private final AbstractTable _shadowTable;

  /**
   * The only non-private constructor, so every table a subclass builds gets a shadow table.
   */
  AbstractTable(String name)
  {
    this(name, true);
  }

  private AbstractTable(String name, boolean hasShadowTable)
  {
    _name = name;
    _lowerCaseName = name.toLowerCase();
    _testHarnessShadowName = SchemaConstants.getConstants().transformTableToShadowTable(_lowerCaseName);

    // if we don't pass hasShadowTable with true value, then we'd generate an infinite recursion of shadow table creation...
    if (hasShadowTable)
    {
      // ShadowTable is an inner class, so the shadow keeps a reference to this table and sends its
      // create, drop, isTemporary and getDBTable calls back here.
      _shadowTable = new ShadowTable(_testHarnessShadowName);
    }
    else
    {
      _shadowTable = null;
    }
  }

  @Override
  public abstract AbstractTableUpgradeSupport getUpgradeSupport();

  public String getTestHarnessShadowName()
  {
    return _testHarnessShadowName;
  }

  public DBColumnBasedIndex[] getColumnBasedIndexes()
  {
    return _columnBasedIndexes;
  }

  /**
   * Returns null both when no indexes are set and when no index has the given name; the null check
   * also keeps the lazy map from looping over a null array.
   */
  public DBColumnBasedIndex getColumnBasedIndexByName(String indexName)
  {
    if (_columnBasedIndexes == null)
    {
      return null;
    }
    return _columnBasedIndexesByName.get().get(indexName);
  }

  /**
   * Matches only non-expression indexes, and sortAscending must have one flag per key name.
   */
  public DBColumnBasedIndex getColumnBasedIndexByKeys(String[] keyNames, boolean... sortAscending)
  {
    return getColumnBasedIndexByTypeAndKeys(index -> index.getType() != IndexType.expression, keyNames, sortAscending);
  }

  /**
   * Expression indexes are matched as if every key were ascending, so a request for keys {"X","Y"}
   * checks for X ascending and Y ascending.
   */
  public DBColumnBasedIndex getExpressionIndexByKeys(String[] keyNames)
  {
    boolean[] sortAscending = new boolean[keyNames.length];
    Arrays.fill(sortAscending, true);
    return getColumnBasedIndexByTypeAndKeys(index -> index.getType() == IndexType.expression, keyNames, sortAscending);
  }

  /**
   * Returns the first index, in array order, that passes the predicate and whose key columns match
   * keyNames by position, with names compared ignoring case and direction flags compared exactly.
   * For example, keys {"A","B"} with flags {true,false} match an index on (a ASC, b DESC) but not
   * one on (b DESC, a ASC) or (a, b) in all ascending order.
   */
  private DBColumnBasedIndex getColumnBasedIndexByTypeAndKeys(Predicate<DBColumnBasedIndex> predicate, String[] keyNames, boolean... sortAscending)
  {
    assert keyNames.length == sortAscending.length;
    if (_columnBasedIndexes != null)
    {
      return Arrays.stream(_columnBasedIndexes)
        // Filtering by predicate
        .filter(predicate)
        // Do quick check: compare number of columns first.
        .filter(columnBasedIndex -> {
          DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
          // An index with a different number of key columns is rejected at once, so a prefix or a
          // superset of the requested keys never counts as a match.
          if (keyColumns.length == keyNames.length)
          {
            boolean match = true;
            for (int i = 0; i < keyColumns.length; i++)
            {
              if (!keyColumns[i].getName().equalsIgnoreCase(keyNames[i]) || keyColumns[i].isAscending() != sortAscending[i])
              {
                match = false;
                break;
              }
            }
            return match;
          }
          return false;
        })
        .findFirst()
        .orElse(null);
    }
    return null;
  }

  public String getName()
  {
    return _name;
  }

  public String getLowerCaseName()
  {
    return _lowerCaseName;
  }

  public StandardDataModel getDataModel()
  {
    return (StandardDataModel) DatabaseDependencies.getDatabase().getDataModel();
  }

  public String getTempTableName()
  {
    return SchemaConstants.getConstants().transformTableToTempTable(_name);
  }

  /**
   * Counts every row with no filter, using a degree of parallelism of 1.
   */
  public long getRowCount(InstrumentationContext instrumentationContext)
  {
    return getRowCount(instrumentationContext, null, 1);
  }

  public long getRowCount(InstrumentationContext instrumentationContext, String filter)
  {
    return getRowCount(instrumentationContext, filter, 1);
  }

  /**
   * With no instrumentation context this goes straight to the database accessor, and the count is
   * not logged.
   */
  public long getRowCount(int degreeOfParallelism)
  {
    return getRowCount(null, null, degreeOfParallelism);
  }

  /**
   * The dialect's support object builds the count SQL from the table, the optional filter and the
   * parallelism hint. With a context, the query is logged under a label that depends on whether a
   * filter was given, and this table's name is passed as the table it touches.
   */
  public long getRowCount(InstrumentationContext instrumentationContext, String filter, int degreeOfParallelism)
  {
    String sql = DatabaseDependencies.getDatabase().getDBSupport().getRowCountQuery(this, filter, degreeOfParallelism);
    if (instrumentationContext != null)
    {
      return instrumentationContext.selectLong(
        sql,
        StringUtils.isEmpty(filter) ? ("Count of rows in " + _name) : ("Filtered count of " + _name),
        Collections.singleton(_name)
      );
    }
    return DatabaseDependencies.getDatabaseAccessor().selectLong(sql);
  }

  /**
   * Selects a constant from rows that match the optional WHERE filter, and the dialect limits the
   * result to one row. The result is true only when that single value is 1; a null result, meaning
   * no row matched, gives false. instrumentationContext is used directly here, so the caller must
   * supply one.
   */
  public boolean rowExists(InstrumentationContext instrumentationContext, String filter)
  {
    String sql = "SELECT 1 FROM " + " " + _name +
      (StringUtils.isEmpty(filter) ? "" : (" WHERE " + filter));
    sql = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport().getSelectLimitedByRowCount(sql, 1);
    Integer rows = instrumentationContext.selectInteger(sql, "Filtered count of " + _name, Collections.singleton(_name));
    return rows != null && rows.intValue() == 1;
  }

  public int getBlockCount()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableBlockCount(_name);
  }

  /**
   * Joins an alias and a column with a dot, so ("t","ID") gives "t.ID".
   */
  String getQualifiedName(String exposedName, String columnName)
  {
    return exposedName + "." + columnName;
  }

  /**
   * Determines whether this table exists.
   *
   * @return true if exists
   */
  public boolean exists()
  {
    return tableExists(_name);
  }

  private boolean tableExists(String tableName)
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(tableName);
  }

  /**
   * Issues an unconditional DELETE of all rows; clearTable does the same but returns the
   * accessor's update result.
   */
  public void deleteAll()
  {
    DatabaseDependencies.getDatabaseAccessor().update("DELETE FROM " + _name);
  }

  /**
   * Compute data distribution for this table
   *
   * @param context current data distribution collection context
   * @param instrumentationContext instrumentation context for SQL performance logging
   * @param tddsByName Map of TableDataDist's
   * @param typeLists set of typelists that need distribution
   * @param customRequests Map of Maps of custom requests
   * @param fkColumnsToSkip foreign key columns that are not interesting from data distribution perspective
   * @param bundle if non-null, compute data distribution only for the given bundle instead of the entire database
   * @param databaseDataDist - the Database Data Dist object that root the collection stored within the Database
   * @param runParms parameters of the data distribution run
   * @return the data distribution
   */
  public TableDataDist getTableDataDist(
    DataDistributionCollectionContext context,
    InstrumentationContext instrumentationContext,
    Map<String, TableDataDist> tddsByName,
    ITypeList[] typeLists,
    Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customRequests,
    Set<String> fkColumnsToSkip,
    Bundle bundle,
    DatabaseDataDist databaseDataDist,
    DataDistRunParms runParms)
  {
    // A new support object is built for each call and bound to this table and the given
    // instrumentation context; it produces the result.
    final AbstractTableDataDistributionSupport atdds = new AbstractTableDataDistributionSupport(instrumentationContext, this);
    return atdds.getTableDataDist(context, bundle, databaseDataDist, runParms);
  }

  /**
   * By default a table has no array tables; subclasses that own some override this.
   */
  public DBArrayTable[] getArrayTables()
  {
    return new DBArrayTable[0];
  }

  @Override
  public String toString()
  {
    return getName();
  }

  protected DBCatalogSupport getDBCatalogSupport()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport();
  }

  public abstract DatabaseRow[] getDatabaseRows();
  public abstract DBColumn[] getReportableForeignKeyColumns(Set columnsToSkip);
  public abstract List<String> getTypeKeyColumnNames(ITypeList typeList);
  public abstract String getTypeKeyDistributionQuery(String columnName, ITypeList typeList, String filter);
  public abstract List<String> getBlobColumnNames();
  public abstract List<String> getClobColumnNames();
  public abstract List<String> getLobColumnNames();
  public abstract List<String> getSpatialColumnNames();
  public abstract DBColumn getDBColumn(String columnName);
  public abstract DBPrimaryKey getPrimaryKey();
  public abstract DBColumn[] getDBColumns();
  public int clearTable()
  {
    return DatabaseDependencies.getDatabaseAccessor().update("DELETE FROM " + getName());
  }

  public abstract DBTable getDBTable();
  public AbstractTable getShadowTable()
  {
    return _shadowTable;
  }

  protected abstract void createShadowTable();
  protected abstract void dropShadowTable();
  
  private static String getBigCountFunction() {
	  return DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction();
  }
  
  /**
   * Represents the shadow copy of the outer table during upgrades. Only the members needed for
   * creating, dropping and identifying the table work here; the rest throw when called.
   */
  private class ShadowTable extends AbstractTable
  {
    private final AbstractTableUpgradeSupport _upgradeSupport;

    private ShadowTable(String name) {
      super(name, false);
      // Its upgrade support adds no upgrade steps of its own, and creating or dropping it runs the
      // outer table's createShadowTable or dropShadowTable.
      _upgradeSupport = new AbstractTableUpgradeSupport(this) {
        public void addUpgradeSteps(UpgraderContext upgraderContext)
        {
          // intentionally empty
        }

        public void create() {
          AbstractTable.this.createShadowTable();
        }

        public void drop() {
          AbstractTable.this.dropShadowTable();
        }
      };
    }

    public boolean isTemporary() {
      return AbstractTable.this.isTemporary();
    }

    public AbstractTableUpgradeSupport getUpgradeSupport() {
      return _upgradeSupport;
    }

    public DBTable getDBTable() {
      return AbstractTable.this.getDBTable();
    }

    public DatabaseRow[] getDatabaseRows() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public DBColumn[] getReportableForeignKeyColumns(Set columnsToSkip) {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public List<String> getTypeKeyColumnNames(ITypeList typeList) {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public String getTypeKeyDistributionQuery(String columnName, ITypeList typeList, String filter) {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public List<String> getBlobColumnNames() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public List<String> getClobColumnNames() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public List<String> getLobColumnNames() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public List<String> getSpatialColumnNames() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    public DBColumn getDBColumn(String columnName) {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    /**
     * Returns null rather than throwing, so callers that ask a shadow table for its primary key
     * get no key instead of an exception.
     */
    public DBPrimaryKey getPrimaryKey() {
      return null;
    }

    public DBColumn[] getDBColumns() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    protected void createShadowTable() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }

    protected void dropShadowTable() {
      throw new NotImplementedException("Not needed because we only need the class for upgrade purposes only");
    }
  }
}
