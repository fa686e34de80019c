/*
 * Builds the JDBC call-escape strings that set, clear, lock, delete and gather Oracle DBMS_STATS
 * statistics and preferences, and reads the current table preferences back from the
 * USER_TAB_STAT_PREFS dictionary view. Every per-table or per-parameter statement goes through
 * generateStatement, while the schema-wide gather and delete statements are fixed literals. Apart
 * from the dictionary read, the manager only returns statement text and runs none of it. It holds
 * no mutable state, so all callers share the one instance from getInstance.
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

public final class OracleTableStatsPreferencesManager
{
  private static final String SET_TABLE_PREFS = "DBMS_STATS.SET_TABLE_PREFS";
  static final String UNSET_TABLE_PREFS = "DBMS_STATS.DELETE_TABLE_PREFS";
  private static final String UNSET_SCHEMA_PREFS = "DBMS_STATS.DELETE_SCHEMA_PREFS";
  private static final String DELETE_TABLE_STATS = "DBMS_STATS.DELETE_TABLE_STATS";
  private static final String LOCK_TABLE_STATS = "DBMS_STATS.LOCK_TABLE_STATS";
  private static final String UNLOCK_TABLE_STATS = "DBMS_STATS.UNLOCK_TABLE_STATS";
  private static final String DELETE_SCHEMA_STATS = "DBMS_STATS.DELETE_SCHEMA_STATS";
  private static final String GATHER_SCHEMA_STATS = "DBMS_STATS.GATHER_SCHEMA_STATS";

  private static final String OBJECT_TYPE_COLUMN_LABEL = "OBJECT_TYPE";

  private static final String PARAMETER_NAME_COLUMN_LABEL = "PARAMETER";
  private static final String PARAMETER_VALUE_CHAR_COLUMN_LABEL = "VALCHAR";

  private static final OracleTableStatsPreferencesManager INSTANCE = new OracleTableStatsPreferencesManager();

  public static OracleTableStatsPreferencesManager getInstance()
  {
    return INSTANCE;
  }

  private OracleTableStatsPreferencesManager()
  {
  }

  /**
   * Returns the statements to set the statistics gathering parameters on a table.
   */
  public List<String> getStatementsToSetTablePreferences( OracleDatabaseStatisticsConfig databaseConfig,
                                                          OracleTableStatisticsConfig tableConfig )
  {
    // Yields six SET_TABLE_PREFS calls in a fixed order: NO_INVALIDATE, CASCADE, STALE_PERCENT,
    // METHOD_OPT, ESTIMATE_PERCENT, DEGREE. For a table T, the CASCADE entry is {CALL
    // DBMS_STATS.SET_TABLE_PREFS(USER, 'T', 'CASCADE', 'TRUE')}.
    String tableName = tableConfig.getName();

    int stalePercent;
    // A force action sets the table's stale threshold to 0; any other action takes the
    // database-wide incremental update threshold.
    if ( tableConfig.getActionConfigType() == TablestatisticsActionConfigType.force )
    {
      stalePercent = 0;
    }
    else
    {
      stalePercent = databaseConfig.getIncrementalUpdateThresholdPercent();
    }

    // NO_INVALIDATE is the negation of the discard-query-plans setting, so discarding plans writes
    // 'false'. Sampling goes through translateSamplingPercentage, so 100 becomes NULL and 0
    // becomes the auto sample size constant.
    return Lists.newArrayList
      (
        generateStatement( SET_TABLE_PREFS, true, tableName,
                           OracleTableStatsPreferences.ParameterName.NO_INVALIDATE, !databaseConfig.isDiscardQueryPlansDuringStatsUpdate() ),
        generateStatement( SET_TABLE_PREFS, true, tableName,
                           OracleTableStatsPreferences.ParameterName.CASCADE, "TRUE" ),
        generateStatement( SET_TABLE_PREFS, true, tableName,
                           OracleTableStatsPreferences.ParameterName.STALE_PERCENT, stalePercent ),
        generateStatement( SET_TABLE_PREFS, true, tableName,
                           OracleTableStatsPreferences.ParameterName.METHOD_OPT, generateMethodOpt( tableConfig ) ),
        generateStatement( SET_TABLE_PREFS, true, tableName,
                           OracleTableStatsPreferences.ParameterName.ESTIMATE_PERCENT,
                           OracleTableStatsPreferences.translateSamplingPercentage( tableConfig.getSamplingPercentage() ) ),
        generateStatement( SET_TABLE_PREFS, true, tableName,
                           OracleTableStatsPreferences.ParameterName.DEGREE, tableConfig.getDegree() )
      );
  }

  /**
   * With columns B and A configured, this yields FOR COLUMNS, then A's options, a comma and a
   * space, then B's options. With no column configurations the result is only the prefix with its
   * trailing space.
   */
  static String generateMethodOpt( OracleTableStatisticsConfig tableConfig )
  {
    // Builds "FOR COLUMNS " followed by the options of each configured column, comma separated
    StringBuilder methodOpt = new StringBuilder( "FOR COLUMNS " );
    boolean first = true;

    // Sorting a copy leaves the table config's own collection in its original order.
    List<OracleColumnStatisticsConfig> columnConfigurations = new ArrayList<>( tableConfig.getColumnConfigurations() );
    // Sort the columns by name so the generated string has a stable order.
    Collections.sort( columnConfigurations,
                      (ocsc1, ocsc2) -> ocsc1.getName().compareTo( ocsc2.getName() ) );

    for ( OracleColumnStatisticsConfig columnConfig : columnConfigurations )
    {
      if ( first )
        first = false;
      else
        methodOpt.append( ", " );

      String columnName = columnConfig.getName();
      OracleColumnStatsPreferences.appendColumnOptions( methodOpt, columnName, columnConfig );
    }
    return methodOpt.toString();
  }

  /**
   * Clears each parameter at schema level, one statement per enum value, e.g. {CALL
   * DBMS_STATS.DELETE_SCHEMA_PREFS(USER, 'CASCADE')}; no table name is passed.
   */
  public List<String> getStatementsToUnsetAllTablePreferences()
  {
    List<String> statements = new ArrayList<>();
    for ( OracleTableStatsPreferences.ParameterName parameterName : OracleTableStatsPreferences.ParameterName.values() )
    {
      statements.add( generateStatement( UNSET_SCHEMA_PREFS, true, parameterName ) );
    }
    return statements;
  }

  /**
   * Per-table counterpart of the schema-level clear: six DELETE_TABLE_PREFS statements of the form
   * (USER, 'T', 'DEGREE').
   */
  public List<String> getStatementsToUnsetTablePreferences( String tableName )
  {
    List<String> statements = new ArrayList<>();
    for ( OracleTableStatsPreferences.ParameterName parameterName : OracleTableStatsPreferences.ParameterName.values() )
    {
      statements.add( generateStatement( UNSET_TABLE_PREFS, true, tableName, parameterName ) );
    }
    return statements;
  }

  /**
   * Groups every preference row of the current user's tables into one object per table name.
   * Tables with no row in the view are absent from the result.
   */
  public Collection<OracleTableStatsPreferences> readTablePreferences()
  {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    queryBuilder.append( "SELECT p.TABLE_NAME AS " ).append( "TABLE_NAME" ).append( "," )
      .append( "       p.PREFERENCE_NAME AS " ).append( "PARAMETER" ).append( "," )
      .append( "       p.PREFERENCE_VALUE AS " ).append( "VALCHAR" )
      .append( "  FROM USER_TAB_STAT_PREFS p" );

    final Map<String, OracleTableStatsPreferences> oracleTableStatsPreferences = new CiHashMap<>();
    GWRunnable operation = () ->
      readDictionary( queryBuilder, new ResultSetHandler()
      {
        @Override
        public void readRow( ResultSet rs ) throws SQLException
        {
          String tableName = rs.getString( "TABLE_NAME" );
          String parameterName = rs.getString( "PARAMETER" );
          String parameterValue = rs.getString( "VALCHAR" );
          OracleTableStatsPreferences tablePreferences = oracleTableStatsPreferences.get( tableName );
          // The first row seen for a table creates its object, records TABLE_NAME and sets all six
          // parameters to null, so getters see null for parameters that have no row. Later rows
          // for that table only add their own value.
          if ( tablePreferences == null )
          {
            tablePreferences = new OracleTableStatsPreferences();
            tablePreferences.addRowValue( "TABLE_NAME", tableName );
            // pre-populate all parameter names with null
            // these values will be clobbered as soon as in addRowValue if they are explicitly specified.
            for ( OracleTableStatsPreferences.ParameterName requiredParameterName : OracleTableStatsPreferences.ParameterName.values() )
            {
              tablePreferences.addRowValue( requiredParameterName.toString(), null );
            }
            oracleTableStatsPreferences.put( tableName, tablePreferences );
          }
          tablePreferences.addRowValue( parameterName, parameterValue );
        }
      } );
    performDictionaryReadOperation( operation );
    return oracleTableStatsPreferences.values();
  }

  public List<String> getStatementsToDeleteStatisticsOnTable( String tableName )
  {
    return Lists.newArrayList( generateStatement( DELETE_TABLE_STATS, true, tableName ) );
  }

  public List<String> getStatementsToLockStatisticsOnTable( String tableName )
  {
    return Lists.newArrayList( generateStatement( LOCK_TABLE_STATS, true, tableName ) );
  }

  public List<String> getStatementsToUnLockStatisticsOnTable( String tableName )
  {
    return Lists.newArrayList( generateStatement( UNLOCK_TABLE_STATS, true, tableName ) );
  }

  /**
   * Schema statistics are deleted before the gather, so the gather rebuilds them from nothing.
   * Reversing the two calls would leave the schema without statistics.
   */
  public List<String> getStatementsToGatherFullStats()
  {
    return Lists.newArrayList
    (
      "{CALL " + DELETE_SCHEMA_STATS + "(USER)}",
      "{CALL " + GATHER_SCHEMA_STATS + "(USER, options=>'GATHER')}"
    );
  }

  public List<String> getStatementsToDeleteAllStats()
  {
    return Lists.newArrayList
    (
      "{CALL " + DELETE_SCHEMA_STATS + "(USER)}"
    );
  }

  /**
   * The first call gathers statistics for objects that have none, and the second gathers for
   * objects marked stale.
   */
  public List<String> getStatementsToGatherIncrementalStats()
  {
    return Lists.newArrayList
    (
      "{CALL " + GATHER_SCHEMA_STATS + "(USER, options=>'GATHER EMPTY')}",
      "{CALL " + GATHER_SCHEMA_STATS + "(USER, options=>'GATHER STALE')}"
    );
  }

  /**
   * Runs the operation in the open session if there is one, and otherwise inside a
   * SystemServiceTransaction run by the transaction manager. Throwables.propagate returns checked
   * exceptions unchecked and passes runtime exceptions and errors through unchanged.
   */
  private static void performDictionaryReadOperation( GWRunnable operation )
  {
    try
    {
      if ( ServerDependencies.getTransactionManager().isSessionOpen() )
      {
        operation.run();
      }
      else
      {
        ServerDependencies.getTransactionManager().execute( new SystemServiceTransaction( operation ) );
      }
    }
    catch ( Exception e )
    {
      throw Throwables.propagate( e );
    }
  }

  private void readDictionary( DictionaryQueryBuilder queryBuilder, ResultSetHandler resultSetHandler )
  {
    DatabaseDependencies.getDatabaseAccessor().readDictionary( queryBuilder, resultSetHandler );
  }

  /**
   * With withUser, USER is the first argument and first starts false, so every later argument gets
   * a leading comma; without it, the first argument has none. Each argument is single-quoted using
   * its text form, so enum values appear by name. withUser with no arguments gives {CALL
   * proc(USER)}.
   */
  static String generateStatement( String procName, boolean withUser, Object... args )
  {
    StringBuilder statement = new StringBuilder( "{CALL " );
    statement.append( procName ).append( "(" );
    if ( withUser )
    {
      statement.append( "USER" );
    }
    boolean first = !withUser;
    for ( Object arg : args )
    {
      if ( first )
      {
        first = false;
      }
      else
      {
        statement.append( ", " );
      }
      statement.append( "'" ).append( arg ).append( "'" );
    }
    statement.append( ")}" );
    return statement.toString();
  }
}
