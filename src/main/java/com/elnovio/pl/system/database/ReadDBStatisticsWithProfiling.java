/*
 * Gathers catalog statistics for source, staging and typelist tables into a DatabaseStatistics
 * result, and runs that work inside a profiler session. getDatabaseStatistics calls
 * startProfiling, then takes either an optimized report helper or the general table-by-table path,
 * and calls stopProfiling in a finally block. The _profilingStartedAutomatically flag connects the
 * start and stop steps. When this class opened the profiling stack and the result exists, the
 * stack is zipped into a blob and every frame that carries SQL is gathered into a
 * DBSqlRecorderSet. Both are attached to the result.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.database.support.orastatsreport.OracleStatisticsReportHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;
import gw.util.CaseInsensitiveSet;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ReadDBStatisticsWithProfiling
{
  /**
   * Tag that labels the profiling stack this class opens, so its frames can be told apart from
   * other profiled work.
   */
  private static final ProfilerTag RECORD_GET_UPDATE_STATISTICS_STATEMENTS = new ProfilerTag( "RecordGetUpdateStatisticsStatements" );

  /**
   * Set only when startProfiling opened a new stack. stopProfiling checks it so it exits only a
   * stack this instance entered, which means both must run on the same instance, start first.
   */
  private boolean _profilingStartedAutomatically = false;


  /**
   * Package-private, so only code in this package can create instances.
   */
  ReadDBStatisticsWithProfiling(){}


  /**
   * A null selection set means every table of that kind. Validation errors and unknown table names
   * come out as exceptions, after profiling has been stopped.
   */
  public DatabaseStatistics getDatabaseStatistics( CaseInsensitiveSet<String> selectedTables,
                                                   CaseInsensitiveSet<String> selectedStagingTables,
                                                   CaseInsensitiveSet<String> selectedTypeListTables,
                                                   boolean showPreviousStatistics,
                                                   Date previousStatisticsPointInTime )
  {
    // Stays null if either branch throws, which tells stopProfiling to close the stack without
    // saving anything.
    DatabaseStatistics ds = null;

    try
    {
      // Runs before either branch, so SQL issued while reading statistics is captured in the
      // profiling stack.
      startProfiling();

      // The optimized helper is used only when all three selections are null and no earlier
      // snapshot is asked for. Any explicit selection, even an empty set, takes the general path.
      if( DBType.getCurrentType().isOracle()
        && selectedTables == null && selectedStagingTables == null && selectedTypeListTables == null
        && !showPreviousStatistics )
      {
        // Oracle-specific report used when all tables are requested and no previous statistics are shown
        ds = new OracleStatisticsReportHelper().getDatabaseStatisticsOptimizedForSpecificUsage();
      }
      else
      {
        ds = getDatabaseStatisticsInternal( selectedTables, selectedStagingTables, selectedTypeListTables, showPreviousStatistics, previousStatisticsPointInTime );
      }
    }
    finally
    {
      // Runs even when an exception is thrown, so a stack opened by this call is always exited.
      stopProfiling( ds );
    }

    return ds;
  }

  /**
   * Checks the history request, then fills the result in three passes: source, staging and
   * typelist tables. Each pass covers either every table of that kind in the data model or only
   * the named ones, and throws RuntimeException for a name the model lacks.
   */
  private DatabaseStatistics getDatabaseStatisticsInternal( CaseInsensitiveSet<String> selectedTables,
                                                    CaseInsensitiveSet<String> selectedStagingTables,
                                                    CaseInsensitiveSet<String> selectedTypeListTables,
                                                    boolean showPreviousStatistics,
                                                    Date previousStatisticsPointInTime )
  {
    if( showPreviousStatistics )
    {
      // Asking for previous statistics requires a point in time, and that time must fall within
      // the history the catalog can still answer for.
      if( previousStatisticsPointInTime == null )
      {
        throw new UserDisplayableException( DisplayKey.get( "Java.Database.DBStatsSubmitDV.PreviousStatsTimeRequired" ) );
      }
      if( previousStatisticsPointInTime != null && !DatabaseDependencies.getDatabase().getDBCatalogSupport().verifyHistoryIsAvailableForThisDate( previousStatisticsPointInTime ) )
      {
        throw new UserDisplayableException( DisplayKey.get( "Java.Database.DBStatsSubmitDV.PreviousStatsTimeEarlierThanEarliest" ) );
      }
    }

    DatabaseStatistics dbStats = new DatabaseStatistics();

    // If catalog statistics are unsupported, the returned object is empty and has no start or end
    // time.
    if( !DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsDatabaseCatalogStatistics() )
    {
      // Catalog statistics are not supported by this database
      return dbStats;
    }

    // The latest schema supplies the TableSchema for each table, looked up by the data-model
    // table's name.
    DatabaseSchema dbSchema = DatabaseDependencies.getDatabase().getDBSchemaHolder().getOrCreateLatestDatabaseSchema();

    // The start time is taken after validation, so the recorded interval covers only the catalog
    // reads.
    dbStats.setStartTime( PLDependencies.getSystemClock().getDateTime() );

    // Column based index rows keyed by table name
    Map<String, List<RawColumnBasedIndexRow>> cbiMap = DatabaseDependencies.getDatabase().getDBCatalogSupport().getAllRawColumnBasedIndexRowsKeyedByTableName( true );

    // Lookup map for explicitly named source and typelist tables.
    Map<String, AbstractDBTable> abstractTablesMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();

    if( selectedTables == null )
    {
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();

      for( DBTable dbTable : dbTables )
      {
        // Temporary tables are skipped only in the all-tables pass. A temporary table named in
        // selectedTables is still read.
        if( !dbTable.isTemporary() )
        {
          TableSchema tableSchema = dbSchema.getTable( dbTable.getName() );

          dbStats.addSourceTable( DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableCatalogStatistics( tableSchema, dbTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime ) );
        }
      }
    }
    else
    {
      for( String tableName : selectedTables )
      {
        // The name is lowercased before lookup, so "Foo" is found under "foo". If the entry is not
        // a DBTable, the cast throws ClassCastException.
        DBTable dbTable = (DBTable)abstractTablesMap.get( tableName.toLowerCase() );
        if( dbTable == null )
        {
          throw new RuntimeException( "Table " + tableName + " should exist in DataModel" );
        }
        TableSchema tableSchema = dbSchema.getTable( dbTable.getName() );

        dbStats.addSourceTable( DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableCatalogStatistics( tableSchema, dbTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }//end processing for source tables

    // Staging names are looked up exactly as given, with no lowercasing.
    Map<String, DBStagingTable> stagingTableMap = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName();

    if( selectedStagingTables == null )
    {
      Collection<DBStagingTable> collection = stagingTableMap.values();

      for( DBStagingTable dbStagingTable : collection )
      {
        TableSchema tableSchema = dbSchema.getTable( dbStagingTable.getName() );
        dbStats.addStagingTable( DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableCatalogStatistics( tableSchema, dbStagingTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }
    else
    {
      for( String stagingTableName : selectedStagingTables )
      {
        DBStagingTable dbStagingTable = stagingTableMap.get( stagingTableName );
        if( dbStagingTable == null )
        {
          throw new RuntimeException( "Staging table " + stagingTableName + " should exist in DataModel" );
        }
        TableSchema tableSchema = dbSchema.getTable( dbStagingTable.getName() );
        dbStats.addStagingTable( DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableCatalogStatistics( tableSchema, dbStagingTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }//end processing for staging tables

    if( selectedTypeListTables == null )
    {
      DBTypeListTable[] dbTypeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
      for( DBTypeListTable dbTypeListTable : dbTypeListTables )
      {
        TableSchema tableSchema = dbSchema.getTable( dbTypeListTable.getName() );
        dbStats.addTypeListTable( DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableCatalogStatistics( tableSchema, dbTypeListTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }
    else
    {
      for( String typelistTableName : selectedTypeListTables )
      {
        // Typelist names are looked up as given, and the entry must be a DBTypeListTable or the
        // cast fails.
        DBTypeListTable dbTypelistTable = (DBTypeListTable)abstractTablesMap.get( typelistTableName );
        if( dbTypelistTable == null )
        {
          throw new RuntimeException( "Typelist table " + typelistTableName + " should exist in DataModel" );
        }
        TableSchema tableSchema = dbSchema.getTable( dbTypelistTable.getName() );
        dbStats.addTypeListTable( DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableCatalogStatistics( tableSchema, dbTypelistTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }//end processing for typelist tables

    // The end time is set only on full success, since any earlier throw leaves this method.
    dbStats.setEndTime( PLDependencies.getSystemClock().getDateTime() );
    return dbStats;

  }

  /**
   * If the thread already has a profiling stack, nothing is entered and the flag stays false. The
   * caller's profiling then goes on undisturbed, and no profiler blob or SQL set is attached to
   * the result.
   */
  private void startProfiling()
  {
    if( !Profiler.hasStackForCurrentThread() )  //Don't override an existing profiling stack
    {
      _profilingStartedAutomatically = true;
      // Opens a new stack under the tag, with the display name "DB Stats Reports".
      Profiler.enterProfiling(
        RECORD_GET_UPDATE_STATISTICS_STATEMENTS,
        "DB Stats Reports",
        false,
        false,
        false,
        false,
        0,
        false );
    }
  }

  private void stopProfiling( DatabaseStatistics ds )
  {
    if( _profilingStartedAutomatically )
    {
      // exitProfiling runs before the null check, so the stack is closed even when gathering
      // failed.
      ProfilerStack profilerStack = Profiler.exitProfiling(); //Call exitProfiling regardless of whether it worked and wanted.
      if( ds != null )
      {
        //We know profiling was successful so we can save the profiler stack
        saveProfilerStack( profilerStack, ds );
        DBSqlRecorderSet dbSqlRecorderSet = new DBSqlRecorderSet();
        // The walk starts from the entry-point frame, so it covers every frame recorded during the
        // call.
        lookForSqlsRecursively( profilerStack.getEntryPointFrame(), dbSqlRecorderSet );
        ds.setDbSqlRecorderSet( dbSqlRecorderSet );
      }
    }
  }


  /**
   * Writes the profiler stack as text into a single zip entry named "stack", held in memory, and
   * stores the compressed bytes on the result as a Blob.
   */
  private void saveProfilerStack( ProfilerStack profilerStack, DatabaseStatistics ds )
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream out = new ZipOutputStream( baos );
      ZipEntry zipEntry = new ZipEntry( "stack" );
      out.putNextEntry( zipEntry );
      // The try block ends, and the writer is closed, before baos is read below, so the buffered
      // text has been passed down to the streams first.
      try (CheckedPrintWriter writer = new CheckedPrintWriter( StreamUtil.getOutputStreamWriter( out ) ))
      {
        InternalMethods.asProfilerStackInternal( profilerStack ).write( writer );
      }
      // This check runs only when assertions are enabled.
      assert baos.size() > 0; // verify that something was actually written
      ds.setProfilerData(new Blob(baos.toByteArray()));
    }
    catch( IOException e )
    {
      // Wrapped as unchecked because it is thrown from the finally block in getDatabaseStatistics.
      // There, it replaces any exception the main work threw.
      throw new UncheckedIOException( e );
    }

  }

  /**
   * Looks recursively at stack for SQLs and adds them to dbSqlRecorderSet if found.
   */
  private void lookForSqlsRecursively( ProfilerFrame frame, DBSqlRecorderSet dbSqlRecorderSet )
  {
    // Add the information for this frame, if it has SQL already in the property
    // TODO: Avoid the dependency on Sql property key
    if( frame.hasProperty( "Sql" ) )
    {
      // Each frame with a "Sql" property is recorded as one execution, so a statement run several
      // times is added once per frame.
      dbSqlRecorderSet.addExecution( frame );
    }

    // Add child frames, recursively
    for( ProfilerFrame child : frame.getChildren() )
    {
      // Depth-first and pre-order: a frame is added before any of its children, in the order the
      // frames were recorded.
      lookForSqlsRecursively( child, dbSqlRecorderSet );
    }
  }

}
