/*
 * Builds Oracle DBMS_STATS procedure calls as JDBC call-escape strings and reads the schema's
 * current per-table statistics preferences. The getStatements methods only build and return
 * strings; callers run them. Every table or schema procedure call goes through generateStatement,
 * which puts USER first and single-quotes each further argument. readTablePreferences runs a
 * dictionary query, inside the open session if there is one or else inside a new system-service
 * transaction. It groups the rows into one preferences object per table name.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.pl.util.GWRunnable;
import gw.util.CiHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Creates and executes SQL statements for viewing and setting table stats preferences.
 */
public final class OracleTableStatsPreferencesManager {

  private static final String SET_TABLE_PREFS = "DBMS_STATS.SET_TABLE_PREFS";

  static final String UNSET_TABLE_PREFS = "DBMS_STATS.DELETE_TABLE_PREFS";

  private static final String UNSET_SCHEMA_PREFS = "DBMS_STATS.DELETE_SCHEMA_PREFS";

  private static final String DELETE_TABLE_STATS = "DBMS_STATS.DELETE_TABLE_STATS";

  private static final String LOCK_TABLE_STATS = "DBMS_STATS.LOCK_TABLE_STATS";

  private static final String UNLOCK_TABLE_STATS = "DBMS_STATS.UNLOCK_TABLE_STATS";

  private static final String DELETE_SCHEMA_STATS = "DBMS_STATS.DELETE_SCHEMA_STATS";

  private static final String GATHER_SCHEMA_STATS = "DBMS_STATS.GATHER_SCHEMA_STATS";

  private static final String OBJECT_TYPE_COLUMN_LABEL = "OBJECT_TYPE";

  /**
   * These two labels are used both as column aliases in the SELECT and as the names readRow reads
   * back, so they must stay in step.
   */
  private static final String PARAMETER_NAME_COLUMN_LABEL = "PARAMETER";

  private static final String PARAMETER_VALUE_CHAR_COLUMN_LABEL = "VALCHAR";

  /**
   * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
   */
  private static final OracleTableStatsPreferencesManager INSTANCE = new OracleTableStatsPreferencesManager();

  public static OracleTableStatsPreferencesManager getInstance() {
    return INSTANCE;
  }

  private OracleTableStatsPreferencesManager() {
  }

  public List<String> getStatementsToSetTablePreferences(
      OracleDatabaseStatisticsConfig databaseConfig, OracleTableStatisticsConfig tableConfig) {
    String tableName = tableConfig.getName();

    // A force action sets STALE_PERCENT to 0; any other action uses the configured threshold. A
    // threshold of 10 yields the argument '10'.
    int stalePercent;
    if (tableConfig.getActionConfigType() == TablestatisticsActionConfigType.force) {
      stalePercent = 0;
    }
    else {
      stalePercent = databaseConfig.getIncrementalUpdateThresholdPercent();
    }

    // Six SET_TABLE_PREFS calls for the same table: NO_INVALIDATE, CASCADE, STALE_PERCENT,
    // METHOD_OPT, ESTIMATE_PERCENT, DEGREE. NO_INVALIDATE gets the negated discard flag, so
    // discarding plans gives 'false'. Degree 4 on table T gives {CALL
    // DBMS_STATS.SET_TABLE_PREFS(USER, 'T', '<DEGREE toString>', '4')}.
    return Lists.newArrayList(
        generateStatement(
            SET_TABLE_PREFS,
            true,
            tableName,
            OracleTableStatsPreferences.ParameterName.NO_INVALIDATE,
            !databaseConfig.isDiscardQueryPlansDuringStatsUpdate()),
        generateStatement(
            SET_TABLE_PREFS, true, tableName, OracleTableStatsPreferences.ParameterName.CASCADE, "TRUE"),
        generateStatement(
            SET_TABLE_PREFS,
            true,
            tableName,
            OracleTableStatsPreferences.ParameterName.STALE_PERCENT,
            stalePercent),
        generateStatement(
            SET_TABLE_PREFS,
            true,
            tableName,
            OracleTableStatsPreferences.ParameterName.METHOD_OPT,
            generateMethodOpt(tableConfig)),
        generateStatement(
            SET_TABLE_PREFS,
            true,
            tableName,
            OracleTableStatsPreferences.ParameterName.ESTIMATE_PERCENT,
            OracleTableStatsPreferences.translateSamplingPercentage(tableConfig.getSamplingPercentage())),
        generateStatement(
            SET_TABLE_PREFS,
            true,
            tableName,
            OracleTableStatsPreferences.ParameterName.DEGREE,
            tableConfig.getDegree())
    );
  }

  /** Generate the method_opt parameter (METHOD OPT, COLUMNS ...) */
  static String generateMethodOpt(OracleTableStatisticsConfig tableConfig) {
    // Sorts a copy of the column configs by name so the clause comes out the same whatever order
    // the config returns them in, then joins each column's options with ", ". With no columns the
    // result is "FOR COLUMNS " with its trailing space. Name comparison is case-sensitive, and a
    // null name throws.
    StringBuilder methodOpt = new StringBuilder("FOR COLUMNS ");
    boolean first = true;

    List<OracleColumnStatisticsConfig> columnConfigurations = new ArrayList<OracleColumnStatisticsConfig>(tableConfig.getColumnConfigurations());
    Collections.sort(columnConfigurations, (ocsc1, ocsc2) -> ocsc1.getName().compareTo(ocsc2.getName()));

    for (OracleColumnStatisticsConfig columnConfig : columnConfigurations) {
      if (first) {
        first = false;
      }
      else {
        methodOpt.append(", ");
      }


      String columnName = columnConfig.getName();
      OracleColumnStatsPreferences.appendColumnOptions(methodOpt, columnName, columnConfig);
    } // for each column's statistics config
    return methodOpt.toString();
  }

  /**
   * Issues DELETE_SCHEMA_PREFS with USER and one parameter name, once per ParameterName constant.
   * No table name is passed.
   */
  public List<String> getStatementsToUnsetAllTablePreferences() {
    List<String> statements = new ArrayList<String>();
    for (OracleTableStatsPreferences.ParameterName parameterName : OracleTableStatsPreferences.ParameterName.values()) {
      statements.add(generateStatement(UNSET_SCHEMA_PREFS, true, parameterName));
    }
    return statements;
  }

  /**
   * One DELETE_TABLE_PREFS call per ParameterName constant, each taking USER, the table and the
   * parameter name.
   */
  public List<String> getStatementsToUnsetTablePreferences(String tableName) {
    List<String> statements = new ArrayList<String>();
    for (OracleTableStatsPreferences.ParameterName parameterName : OracleTableStatsPreferences.ParameterName.values()) {
      statements.add(generateStatement(UNSET_TABLE_PREFS, true, tableName, parameterName));
    }
    return statements;
  }

  public Collection<OracleTableStatsPreferences> readTablePreferences() {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    queryBuilder.append(
        "SELECT p." + "TABLE_NAME" + " AS " + "TABLE_NAME" + ","
           + "       p.PREFERENCE_NAME AS " + PARAMETER_NAME_COLUMN_LABEL + ","
           + "       p.PREFERENCE_VALUE AS " + PARAMETER_VALUE_CHAR_COLUMN_LABEL + "  FROM USER_TAB_STAT_PREFS p");

    // Filled as a side effect of the lambda below, so its contents are complete only after
    // performDictionaryReadOperation returns.
    final Map<String, OracleTableStatsPreferences> oracleTableStatsPreferences = new CiHashMap<String, OracleTableStatsPreferences>();
    GWRunnable operation = () -> readDictionary(queryBuilder, new ResultSetHandler() {
      @Override
      public void readRow(final ResultSet rs) throws SQLException {
        String tableName = rs.getString("TABLE_NAME");
        String parameterName = rs.getString(PARAMETER_NAME_COLUMN_LABEL);
        String parameterValue = rs.getString(PARAMETER_VALUE_CHAR_COLUMN_LABEL);

        OracleTableStatsPreferences tablePreferences = oracleTableStatsPreferences.get(tableName);
        // The first row for a table creates its entry, with TABLE_NAME set and every ParameterName
        // added with a null value. Then each row adds its own name and value. A table whose only
        // row is DEGREE therefore has entries for all parameter names plus that row's value.
        if (tablePreferences == null) {
          tablePreferences = new OracleTableStatsPreferences();
          tablePreferences.addRowValue("TABLE_NAME", tableName);
          // stub the row values with all the required parameter names (and null values)
          for (OracleTableStatsPreferences.ParameterName requiredParameterName
              : OracleTableStatsPreferences.ParameterName.values()) {
            tablePreferences.addRowValue(requiredParameterName.toString(), null);
          }
          oracleTableStatsPreferences.put(tableName, tablePreferences);
        }
        tablePreferences.addRowValue(parameterName, parameterValue);
      }
    });
    performDictionaryReadOperation(operation);
    // Empty when the dictionary has no rows for this user's tables.
    return oracleTableStatsPreferences.values();
  }

  public List<String> getStatementsToDeleteStatisticsOnTable(String tableName) {
    return Lists.newArrayList(generateStatement(DELETE_TABLE_STATS, true, tableName));
  }

  public List<String> getStatementsToLockStatisticsOnTable(String tableName) {
    return Lists.newArrayList(generateStatement(LOCK_TABLE_STATS, true, tableName));
  }

  public List<String> getStatementsToUnLockStatisticsOnTable(String tableName) {
    return Lists.newArrayList(generateStatement(UNLOCK_TABLE_STATS, true, tableName));
  }

  /**
   * Deletes first so the following GATHER starts from no statistics at all.
   */
  public List<String> getStatementsToGatherFullStats() {
    return Lists.newArrayList(
        // delete all statistics in the schema
        "{CALL " + DELETE_SCHEMA_STATS + "(USER)}",

        // gather stats for the whole schema
        "{CALL "
            + GATHER_SCHEMA_STATS
            + "(USER, options=>'GATHER')}");
  }

  public List<String> getStatementsToDeleteAllStats() {
    return Lists.newArrayList(
        // delete all statistics in the schema
        "{CALL " + DELETE_SCHEMA_STATS + "(USER)}");
  }

  /**
   * Two passes: GATHER EMPTY covers objects with no statistics, then GATHER STALE covers those
   * whose statistics are stale.
   */
  public List<String> getStatementsToGatherIncrementalStats() {
    return Lists.newArrayList(
        // Gather statistics on all objects missing statistics.
        "{CALL " + GATHER_SCHEMA_STATS + "(USER, options=>'GATHER EMPTY')}",
        // Gather statistics on all objects that are not missing statistics and are "stale"
        "{CALL " + GATHER_SCHEMA_STATS + "(USER, options=>'GATHER STALE')}");
  }

  /**
   * Runs the read directly when a session is already open, otherwise inside a new
   * SystemServiceTransaction. Unchecked exceptions are rethrown as they are; checked ones are
   * wrapped in RuntimeException.
   */
  private static void performDictionaryReadOperation(GWRunnable operation) {
    try {
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        operation.run();
      } else {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(operation));
      }
    } catch (final Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }

  private void readDictionary(DictionaryQueryBuilder queryBuilder, ResultSetHandler resultSetHandler) {
    DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder, resultSetHandler);
  }

  /** creates a call output statement like: {CALL &#60;packageName&#62;('&#60;arg1&#62;', ... ,
   * '&#60;argN&#62;')} Note that every argument, even the non-string is wrapped in quotes */
  static String generateStatement(String procName, boolean withUser, Object... args) {
    // generateStatement("P", true, "T", 5) yields {CALL P(USER, 'T', '5')}. With withUser false
    // and no args it yields {CALL P()}. A null arg is written as 'null' by StringBuilder.append.
    StringBuilder statement = new StringBuilder("{CALL ");
    statement.append(procName).append("(");
    if (withUser) {
      statement.append("USER");
    }
    // When USER is already written, even the first argument needs a leading ", ".
    boolean first = !withUser;
    for (Object arg : args) {
      if (first) {
        first = false;
      } else {
        statement.append(", ");
      }
      statement.append("'").append(arg).append("'");
    }
    statement.append(")}");
    return statement.toString();
  }
}
