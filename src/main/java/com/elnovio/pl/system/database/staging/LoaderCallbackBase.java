/*
 * Gives concrete loader callbacks default behaviour and shared database helpers. The three stage
 * hooks only install an empty result list, and the source-target pairs and join clause default to
 * empty and null, so a subclass overrides just the stages it takes part in. DML run through
 * executeInsert, executeUpdate or executeDelete goes through the current LoaderParallelUpdate,
 * which is tied to getName() and a load step and is replaced by setLoadStep. Each run is timed
 * with the system clock and reported as a DBOperationResult. Statistics and truncation helpers
 * first assert that the table is temporary where their names say so.
 */
package com.elnovio.pl.system.database.staging;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.datamodel.loader.LoaderParallelUpdate;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityPropertyInfo;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import typekey.LoadStepType;
import typekey.SQLStatementType;

/**
 * Support for loader callbacks.
 */
public abstract class LoaderCallbackBase implements LoaderCallback 
{
  /**
   * One shared zero-length array serves as the default answer of getSourceTargetPairs, so no new
   * array is made per call.
   */
  protected static final SourceTargetPair[] EMPTY_SOURCE_TARGET_PAIRS = {};
  /**
   * A primitive int, so getInstantiationOrder reports 0 until setInstantiationOrder is called.
   */
  private int _instantiationOrder;
  /**
   * Starts empty and is handed out as-is by getAffectedDBTables, so callers see the very list that
   * subclasses add to.
   */
  protected List<DBTable> _affectedDBTables;
  protected LoaderParallelUpdate _loaderParallelUpdate;

  /**
   * Builds the parallel updater with a null load step, which lasts until setLoadStep supplies one.
   */
  protected LoaderCallbackBase() {
    this(null);
  }

  protected LoaderCallbackBase(LoadStepType step) {
    _affectedDBTables = new ArrayList<DBTable>();
    // getName() is called while the object is still being constructed, so an override must not
    // depend on subclass instance fields, which are not yet assigned here.
    _loaderParallelUpdate = new LoaderParallelUpdate(this.getName(), step);
  }
  
  @Override
  public void executeBeforeIDGeneration( 
    LoaderIntegrityCheckContainerContext lvcc, LoaderCallbackResults results )
  {
    // Installs a fresh empty list so the results never carry a null or stale operation list when a
    // subclass does nothing at this stage.
    results.setDBOperationResults( new ArrayList<DBOperationResult>() );
  }

  @Override
  public void executeBeforeInsertSelects(
    LoaderIntegrityCheckContainerContext lvcc,
    LoaderCallbackResults results)
  {
    results.setDBOperationResults(new ArrayList<DBOperationResult>());
  }

  @Override
  public void executeAfterInsertSelects(
    LoaderIntegrityCheckContainerContext lvcc,
    LoaderCallbackResults results)
  {    
    results.setDBOperationResults(new ArrayList<DBOperationResult>());
  }
  
  @Override
  public List<DBTable> getAffectedDBTables()
  {
    return _affectedDBTables;
  }
  
  @Override
  public SourceTargetPair[] getSourceTargetPairs(
    LoaderIntegrityCheckContainerContext container, TableMetadata tableMetadata)
  {
    return EMPTY_SOURCE_TARGET_PAIRS;
  }

  @Override
  public String getJoinClause(
    LoaderIntegrityCheckContainerContext container, TableMetadata tableMetadata)
  {
    // Null means this callback supplies no join clause for the table.
    return null;
  }

  @Override
  public void setInstantiationOrder( int order )
  {
    _instantiationOrder = order;
  }

  @Override
  public Integer getInstantiationOrder()
  {
    return _instantiationOrder;
  }

  @Override
  public void setLoadStep( LoadStepType step )
  {
    // Replaces the updater instead of changing it, so later executeDML calls run under the new
    // step and the earlier updater is dropped.
    _loaderParallelUpdate = new LoaderParallelUpdate(this.getName(), step);
  }

  /**
   * Executes the given insert SQL statement, as a single statement transaction if the database
   * provides an append hint for inserts, otherwise as a regular update.
   */
  protected int executeInsertWithAppendHint(WrappedSQLStatement sbInsert) {
    // An empty hint keeps every non-Oracle database on the regular update path.
    String hint = "";
    if (DBType.getCurrentType().isOracle()) {
      hint = DatabaseDependencies.getDatabase().getDBSupport().getAppendHintForInsert();
    }
    int numRows;
    // Only a non-null, non-empty hint selects the single-statement transaction; the hint's text is
    // not added to the SQL here, it only picks the path.
    if ((hint != null) && (hint.length() > 0)) {
      // Use a wrapper for this insert, so it uses the append hint
      numRows = DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sbInsert.getSql(), true);
    } else {
      // Just execute the statement as regular
      numRows = DatabaseDependencies.getDatabaseAccessor().update( sbInsert.getSql() );
    }
    return numRows;
  }

  protected void truncateTempTable( AbstractDBTable table )
  {
    // The assertion runs before createOrTruncateTable, so a non-temporary table is rejected before
    // it can be emptied.
    assertTempTable( table );
    table.createOrTruncateTable();
  }

  protected DatabaseConfiguration getDatabaseConfiguration()
  {
    return DatabaseDependencies.getDatabaseConfiguration();
  }

  protected DataModel getDataModel()
  {
    return DatabaseDependencies.getDatabase().getDataModel();
  }

  protected static String getColumnName( IEntityPropertyInfo pi )
  {
    String colName;
    // Internal property infos already know their column, so metadata is looked up only for the
    // other implementations.
    if( pi instanceof IEntityPropInfoInternal )
      colName = pi.getColumnName();
    else
    {
      DBColumnMetadata columnMetadata = DBColumnMetadata.getColumn( pi );
      // A missing column fails at once with the owning entity, display name and property name,
      // rather than returning a null name.
      if( columnMetadata == null )
        throw new AssertionError( "Column meta data for " + pi.getOwnersType_Entity() + " displayName: " + pi.getDisplayName() + " name: " + pi.getName() );
      colName = columnMetadata.getColumnName();
    }
    return colName;
  }

  protected void updateStatisticsOnTempTable( AbstractDBTable table )
  {
    // Gathers statistics only on temporary tables; use updateStatistics for any other table.
    assertTempTable( table );
    DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(
      DatabaseDependencies.getDatabase().getSchemaName(), table);
  }

  protected DBOperationResult executeInsert( String sql, String tableName )
  {
    return executeDML( sql, tableName, SQLStatementType.TC_INSERT.get() );
  }

  protected DBOperationResult executeUpdate( String sql, String tableName )
  {
    return executeDML( sql, tableName, SQLStatementType.TC_UPDATE.get() );
  }

  protected DBOperationResult executeDelete( String sql, String tableName )
  {
    return executeDML( sql, tableName, SQLStatementType.TC_DELETE.get() );
  }

  /**
   * Gathers statistics on a database table.
   * @param table the table
   */
  protected DBOperationResult updateStatistics( AbstractTable table )
  {
    // The two clock readings bracket only the statistics call, so the result reports its duration.
    Date tstampStart = PLDependencies.getSystemClock().getDateTime();
    DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(
      DatabaseDependencies.getDatabase().getSchemaName(), table);
    Date tstampStop = PLDependencies.getSystemClock().getDateTime();
    // Zero rows and a null SQL text are recorded, since gathering statistics neither changes rows
    // nor runs loader DML.
    return new DBOperationResult( tstampStart, tstampStop, 0, SQLStatementType.TC_UPDATEDBSTATS.get(), table.getName(), null );
  }

  protected LoaderParallelUpdate getLoaderParallelUpdate() {
    return _loaderParallelUpdate;
  }

  private DBOperationResult executeDML( String sql, String tableName, SQLStatementType type ) {
    Date tstampStart = PLDependencies.getSystemClock().getDateTime();

    // The row count is whatever the current parallel updater reports for this statement.
    int numRowsAffected = getLoaderParallelUpdate().update(sql);

    Date tstampStop = PLDependencies.getSystemClock().getDateTime();
    // The SQL text is kept in the result along with its type and table name, unlike the statistics
    // result.
    return new DBOperationResult( tstampStart, tstampStop, numRowsAffected, type, tableName, sql );

  }

  private void assertTempTable( AbstractTable table )
  {
    // Passes null when the table is temporary, and otherwise a message naming the table.
    Assert.check( table.isTemporary() ? null : table.getName() + " is not a temp table" );
  }

}
