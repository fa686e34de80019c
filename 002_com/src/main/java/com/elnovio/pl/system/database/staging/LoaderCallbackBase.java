package com.elnovio.pl.system.database.staging;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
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
import typekey.SQLStatementType;
import typekey.LoadStepType;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base class for implementing custom loader callbacks.  The callback methods in this
 * class do nothing and are overridden as necessary by implementing classes.
 */
public abstract class LoaderCallbackBase implements LoaderCallback {
  /**
   * Shared zero-length array returned by default, so callers can loop over the result without a
   * null check.
   */
  protected static final SourceTargetPair[] EMPTY_SOURCE_TARGET_PAIRS = new SourceTargetPair[0];
  /**
   * Subclasses add their tables here. getAffectedDBTables hands out this same list.
   */
  protected List _affectedDBTables = new ArrayList();
  private int _instantiationOrder;
  protected LoaderParallelUpdate _loaderParallelUpdate;

  /**
   * Constructs a new LoaderCallbackBase instance.
   */
  protected LoaderCallbackBase() {
    this(null);
  }

  /**
   * Constructs a new LoaderCallbackBase instance.
   *
   * @param stepType Indicates the loader step type this callback is associated
   *                 with.
   */
  protected LoaderCallbackBase(LoadStepType stepType) {
    // getName() runs during construction, before subclass field initializers, so an override must
    // not rely on subclass fields.
    _loaderParallelUpdate = new LoaderParallelUpdate(getName(), stepType);
  }

  /*
   * @see LoaderCallback#executeBeforeIDGeneration(com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext, com.elnovio.pl.system.database.datamodel.LoaderCallbackResults)
   */
  public void executeBeforeIDGeneration(LoaderIntegrityCheckContainerContext lvcc, LoaderCallbackResults results) {
    // The default reports an empty result list instead of leaving the results unset.
    results.setDBOperationResults(new ArrayList());
  }

  /*
   * @see LoaderCallback#executeBeforeInsertSelects(com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext, com.elnovio.pl.system.database.datamodel.LoaderCallbackResults)
   */
  public void executeBeforeInsertSelects(LoaderIntegrityCheckContainerContext lvcc, LoaderCallbackResults results) {
    results.setDBOperationResults(new ArrayList());
  }

  /*
   * @see LoaderCallback#executeAfterInsertSelects(com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext, com.elnovio.pl.system.database.datamodel.LoaderCallbackResults)
   */
  public void executeAfterInsertSelects(LoaderIntegrityCheckContainerContext lvcc, LoaderCallbackResults results) {
    results.setDBOperationResults(new ArrayList());
  }

  /*
   * @see LoaderCallback#getAffectedDBTables()
   */
  public List getAffectedDBTables() {
    return _affectedDBTables;
  }

  /*
   * @see LoaderCallback#getSourceTargetPairs(com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext, TableMetadata)
   */
  public SourceTargetPair[] getSourceTargetPairs(LoaderIntegrityCheckContainerContext lvcc, TableMetadata table) {
    return EMPTY_SOURCE_TARGET_PAIRS;
  }

  /*
  * @see LoaderCallback#getJoinClause(com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext, TableMetadata)
  */
  public String getJoinClause(LoaderIntegrityCheckContainerContext lvcc, TableMetadata table) {
    // Null means this callback adds no join clause.
    return null;
  }

  /*
   * @see LoaderCallback#setInstantiationOrder(int)
   */
  public void setInstantiationOrder(int instantiationOrder) {
    _instantiationOrder = instantiationOrder;
  }

  /*
   * @see LoaderCallback#getInstantiationOrder()
   */
  public Integer getInstantiationOrder() {
    // Stored as an int, so the result is never null; it is 0 until setInstantiationOrder is
    // called.
    return (_instantiationOrder);
  }

  /*
   * @see LoaderCallback#setLoadStep(typekey.LoadStepType)
   */
  public void setLoadStep(LoadStepType stepType) {
    // Replaces the parallel update object outright; DML issued afterwards runs under the new step
    // type.
    _loaderParallelUpdate = new LoaderParallelUpdate(getName(), stepType);
  }

  /**
   * Executes an insert statement.  When the database supplies an append-mode
   * hint (Oracle only), the insert runs in its own single statement transaction;
   * otherwise it runs as a plain update.
   *
   * @param wrapper The insert wrapper to execute.
   * @return The number of rows inserted.
   */
  protected int executeInsertWithAppendHint(WrappedSQLStatement wrapper) {
    int count;
    // Non-Oracle databases always get an empty hint, so they always take the plain update path
    // below.
    String hint = DBType.getCurrentType().isOracle() ? getDatabase().getDBSupport().getAppendHintForInsert() : "";
    // A null or empty hint from the Oracle support falls back to a plain update too.
    if (hint != null && hint.length() > 0) {
      // Oracle uses this method to force direct path loading, which speeds up execution.
      count = ((StandardDatabase) DatabaseDependencies.getDatabase()).executeSingleStatementTransaction(wrapper.getSql(), true);
    } else {
      count = DatabaseDependencies.getDatabase().update(wrapper.getSql());
    }
    return count;
  }

  /**
   * Truncates the given <code>AbstractDBTable</code> instance.  The method
   * creates it if it does not exist.
   *
   * @param table The <code>AbstractDBTable</code> instance to truncate.
   */
  protected void truncateTempTable(AbstractDBTable table) {
    // The temp-table check comes first, so a permanent table is never truncated or created here.
    assertTempTable(table);
    table.createOrTruncateTable();
  }

  /**
   * Updates statistics on the given <code>AbstractDBTable</code> instance using
   * the underlying database.
   *
   * @param table The <code>AbstractDBTable</code> instance to update statistics on.
   */
  protected void updateStatisticsOnTempTable(AbstractDBTable table) {
    // Same guard as truncation: statistics are only gathered here for temp tables.
    assertTempTable(table);
    getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(getDatabase().getSchemaName(), table);
  }

  /**
   * Executes the indicated SQL insert statement in the context of the current
   * <code>LoaderParallelUpdate</code> and returns information relevant to the execution.
   *
   * @param insertSQL The SQL insert statement to be executed.
   * @param tableName The name of the table being inserted to.
   * @return A <code>DBOperationResult</code> containing execution information.
   */
  protected DBOperationResult executeInsert(String insertSQL, String tableName) {
    return executeDML(insertSQL, tableName, SQLStatementType.TC_INSERT.get());
  }

  /**
   * Executes the indicated SQL update statement in the context of the current
   * <code>LoaderParallelUpdate</code> and returns information relevant to the execution.
   *
   * @param updateSQL The SQL update statement to be executed.
   * @param tableName The name of the table being updated.
   * @return A <code>DBOperationResult</code> containing execution information.
   */
  protected DBOperationResult executeUpdate(String updateSQL, String tableName) {
    return executeDML(updateSQL, tableName, SQLStatementType.TC_UPDATE.get());
  }

  /**
   * Executes the indicated SQL delete statement in the context of the current
   * <code>LoaderParallelUpdate</code> and returns information relevant to the execution.
   *
   * @param deleteSQL The SQL delete statement to be executed.
   * @param tableName The name of the table being deleted from.
   * @return A <code>DBOperationResult</code> containing execution information.
   */
  protected DBOperationResult executeDelete(String deleteSQL, String tableName) {
    return executeDML(deleteSQL, tableName, SQLStatementType.TC_DELETE.get());
  }

  /**
   * Updates statistics on the given <code>AbstractTable</code> instance using
   * the underlying database.
   *
   * @param table The <code>AbstractTable</code> instance to update statistics for.
   * @return A <code>DBOperationResult</code> containing execution information.
   */
  protected DBOperationResult updateStatistics(AbstractTable table) {
    // Times only the statistics call. Rows are reported as 0 and no SQL text is recorded.
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(getDatabase().getSchemaName(), table);
    return new DBOperationResult(startTime, PLDependencies.getSystemClock().getDateTime(), 0, SQLStatementType.TC_UPDATEDBSTATS.get(), table.getName(), null);
  }

  /**
   * Every property passed in must map to a column. Missing metadata throws AssertionError whether
   * or not assertions are enabled.
   */
  protected static String getColumnName(IEntityPropertyInfo epi) {
    DBColumnMetadata columnMetadata = DBColumnMetadata.getColumn(epi);
    if (columnMetadata == null) {
      throw new AssertionError("Column meta data for " + epi.getOwnersType() + " displayName: " + epi.getDisplayName() + " name: " + epi.getName());
    }
    return columnMetadata.getColumnName();
  }

  /**
   * Returns the database instance related to the callback.
   */
  protected Database getDatabase() {
    // Returns the general Database type; executeInsertWithAppendHint casts to StandardDatabase
    // only on the hinted path.
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Returns the DatabaseConfiguration instance related to the callback.
   */
  protected DatabaseConfiguration getDatabaseConfiguration() {
    return DatabaseDependencies.getDatabaseConfiguration();
  }

  /**
   * Returns the DataModel instance related to the callback.
   */
  protected DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  /**
   * Returns the LoaderParallelUpdate instance associated with the callback.
   */
  protected LoaderParallelUpdate getLoaderParallelUpdate() {
    return _loaderParallelUpdate;
  }

  /**
   * Executes the given DML statement as part of the current <code>LoaderParallelUpdate</code>.
   *
   * @param dml           The SQL DML statement to execute.
   * @param tableName     The name of the table associated with the DML statement.
   * @param statementType The type of DML statement to execute.
   * @return A <code>DBOperationResult</code> containing execution information.
   */
  private DBOperationResult executeDML(String dml, String tableName, SQLStatementType statementType) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    // Start and end times bracket only this update, so the result's duration covers the statement
    // alone.
    int rows = getLoaderParallelUpdate().update(dml);
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    return new DBOperationResult(startTime, endTime, rows, statementType, tableName, dml);
  }

  /**
   * Asserts that the given table is a temp table.
   *
   * @param table The table to verify is a temp table.
   */
  private void assertTempTable(AbstractTable table) {
    // The argument is null for a temp table and a message naming the table otherwise.
    Assert.check(table.isTemporary() ? null : table.getName() + " is not a temp table");
  }
}
