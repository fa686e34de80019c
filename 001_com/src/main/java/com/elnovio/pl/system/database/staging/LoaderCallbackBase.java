/*
 * Provides shared defaults and helpers for loader callbacks that subclasses override or call. The
 * three execute hooks each store a new empty result list, and the default source/target mapping is
 * a shared empty array. Protected helpers run an insert with or without the database's append
 * hint, truncate temp tables, and refresh their statistics. There are also timed insert and update
 * helpers that wrap the row count, timings, statement type, table name and SQL in a
 * DBOperationResult. Subclasses may record affected tables in the shared _affectedDBTables list.
 */
package com.elnovio.pl.system.database.staging;

import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.util.Assert;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class LoaderCallbackBase implements LoaderCallback {


    protected LoaderCallbackBase() {
  }


  /**
   * Each hook replaces whatever list the results held with a new empty one, so a subclass that
   * does nothing still reports no operations.
   */
  public void executeBeforeIDGeneration(LoaderIntegrityCheckContainerContext lvcc, LoaderCallbackResults results) {
    results.setDBOperationResults(new ArrayList());
  }

  public void executeBeforeInsertSelects(LoaderIntegrityCheckContainerContext lvcc, LoaderCallbackResults results) {
    // initialize results to empty list
    results.setDBOperationResults(new ArrayList());
  }

  public void executeAfterInsertSelects(LoaderIntegrityCheckContainerContext lvcc, LoaderCallbackResults results) {
    // initialize results to empty list
    results.setDBOperationResults(new ArrayList());
  }

  /**
   * Returns the live field rather than a copy, so changes made by callers or subclasses are
   * visible to each other.
   */
  public List getAffectedDBTables() {
    return _affectedDBTables;
  }

 /**
  * The default mapping contributes no columns; subclasses override this to add their own pairs.
  */
 public SourceTargetPair[] getSourceTargetPairs(LoaderIntegrityCheckContainerContext lvcc, TableMetadata table) {
    return EMPTY_SOURCE_TARGET_PAIRS;
  }

  /**
   * Returns the number of rows the instrumented statement affected.
   */
  protected int executeInsertWithAppendHint(LoaderIntegrityCheckContainerContext lvcc, WrappedSQLStatement wrapper) {
    int count;
    String hint = getDatabase().getDBSupport().getAppendHintForInsert();
    // A null or empty hint means the database has no append hint, so the insert runs as an
    // ordinary update through the instrumentor.
    if (hint != null && (hint.length() > 0)) {
      // With an append hint the insert runs in its own transaction
      count = lvcc.getSQLInstrumentor().executeSingleStatementTransaction(wrapper, false);
    } else {
      count = lvcc.getSQLInstrumentor().update(wrapper);
    }
    return count;
  }


  protected void truncateTempTable(LoaderIntegrityCheckContainerContext lvcc, AbstractDBTable table) {
    // The temp-table check comes first, so this helper never truncates a regular table.
    assertTempTable(table);
    table.createOrTruncateTable();
  }

  protected void updateStatisticsOnTempTable(LoaderIntegrityCheckContainerContext liccc, AbstractDBTable table) {
    assertTempTable(table);
    // Statistics are gathered in the database's own schema, through the same instrumentor the
    // loader uses.
    getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(liccc.getSQLInstrumentor(), getDatabase().getSchemaName(), table);
  }

  /**
   * Unlike executeInsertWithAppendHint, this helper and executeUpdate call Database.update
   * directly instead of going through an instrumentor.
   */
  protected DBOperationResult executeInsert(String insertSQL, String tableName) {
    return executeDML(insertSQL, tableName, SQLStatementType.TC_INSERT.get());
  }

  protected DBOperationResult executeUpdate(String updateSQL, String tableName) {
    return executeDML(updateSQL, tableName, SQLStatementType.TC_UPDATE.get());
  }

  protected static String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  protected DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  private DBOperationResult executeDML(String dml, String tableName, SQLStatementType statementType) {
    // Start and end times are both read from the system clock around the single update. The result
    // therefore records how long the statement took along with the affected row count.
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    int rows = DatabaseDependencies.getDatabase().update(dml);
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    return new DBOperationResult(startTime, endTime, rows, statementType, tableName, dml);
  }

  private void assertTempTable(AbstractTable table) {
    // A temp table yields null and any other table yields a message naming it, which Assert.check
    // receives.
    Assert.check(table.isTempTable() ? null : table.getName() + " is not a temp table");
  }


  /**
   * Shared zero-length array, so subclasses can return "no pairs" without allocating a new array.
   */
  protected static final SourceTargetPair[] EMPTY_SOURCE_TARGET_PAIRS = new SourceTargetPair[0];

  /**
   * Raw mutable list that starts empty and is exposed as-is by getAffectedDBTables.
   */
  protected List _affectedDBTables = new ArrayList();
}
