/*
 * Produces a browsable HTML report of database catalog statistics as a set of files in one
 * directory under the webapp context temp directory, and zips that directory for download. The
 * constructor clears and recreates the directory and copies the table-sorting script into it.
 * downloadDBCatalogStatistics then writes index.html section by section; each section that has
 * data first writes its subpages and then links to them, and each subpage links back with "Up".
 * Per-table pages are written while the summary pages that link to them are built, and step and
 * partition detail sections are appended under named anchors. deleteFiles removes both the
 * directory and the zip, so the expected order of calls is construct, download, delete.
 */
package com.elnovio.pl.system.database.datamodel.statistics;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DBSqlSummary;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleTableStatsPreferencesPagePrinter;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleTableStatsPreferencesUIHelper;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.api.database.CatalogSubStatistics;
import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TablePartitionStatistics;
import gw.api.database.TableStatistics;
import gw.api.tools.DatabaseStatisticsHelper;
import gw.api.webservice.systemTools.UpdateTableStatisticsData;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TIoException;

/**
 * This class writes the html pages for database statistics data based on information in a <code>DatabaseStatistics</code> object.
 * The files are written under a directory below the webapp context temp directory (<code>TOP_LEVEL_DIR</code> by default); that
 * directory is zipped up as a whole and the zip is returned to the user.
 */
public class DBStatisticsPageWriter
  {
  /**
   * Default directory name, relative to the webapp context temp directory, used by the
   * two-argument constructor.
   */
  private static final String TOP_LEVEL_DIR = "DBCatStats";
  private static final String INCREMENTAL_STATISTICS_STATEMENTS = "Incremental Statistics Statements";
  private static final String INCREMENTAL_STATISTICS_STATEMENTS_FILE_NAME = "IncrementalStatisticsStatements";
  private static final String DATABASE_CATALOG_STATISTICS_REPORT = "Database Catalog Statistics Report";
  private static final String START_TIME = "Start Time";
  private static final String END_TIME = "End Time";
  private static final String DURATION = "Duration";
  private static final String SHOW_PREVIOUS_STATISTICS = "Include Past Statistics";
  private static final String POINT_IN_TIME = "Point In Time";
  private static final String ALL_PREVIOUS_STATISTICS = "All Previous Statistics";
  private static final String COMPLETE_TABLE_STATISTICS = "Complete Table Statistics";
  private static final String ORACLE_TABLE_STATISTICS_PREFERENCES = "Oracle Table Statistics Preferences";

  private static final String TIMES_EXECUTED = "# Times Executed";
  private static final String TOTAL_DURATION_IN_SECONDS = "Total Duration in Seconds";
  private static final String MIN_DURATION_IN_SECONDS = "Min Duration in Seconds";
  private static final String MAX_DURATION_IN_SECONDS = "Max Duration in Seconds";
  private static final String AVERAGE_DURATION_IN_SECONDS = "Average Duration in Seconds";
  private static final String AFFECTED_ROW_COUNT = "Affected Row Count";
  private static final String SQL = "SQL";
  private static final String DATABASE_CATALOG_STATISTICS_QUERY_REPORT = "Database Catalog Statistics Query Report";
  private static final String TABLE_NAME = "Table Name";
  private static final String CATALOG_STATISTICS = " Catalog Statistics";
  private static final String INDEX_NAME = "Index Name";
  private static final String KEY_COLUMN_NAMES = "Key Column Names";
  private static final String UNIQUE = "Unique";
  private static final String ALL_DENSITY_FOR_COLUMNS = "ALL DENSITY FOR COLUMNS";
  /**
   * Page file names are kept without the ".html" suffix, which each writer and each link appends;
   * the summary pages also pass them as the parent page so per-table pages can build their "Up"
   * link.
   */
  private static final String UNANALYZED_INDEXES_FILENAME = "unanalyzedindexes";
  private static final String UNANALYZED_HISTOGRAMS_FILENAME = "unanalyzedhistograms";
  private static final String SOURCE_TABLE_STATISTICS_FILENAME = "sourceTableStatistics";
  private static final String STAGING_TABLE_STATISTICS_FILENAME = "stagingTableStatistics";
  private static final String TYPELIST_TABLE_STATISTICS_FILENAME = "typelistTableStatistics";
  private static final String UNANALYZED_INDEXES_HEADING = "Unanalyzed Index Statistics";
  private static final String UNANALYZED_HISTOGRAMS_HEADING = "Unanalyzed Histograms";
  private static final String SOURCE_TABLES_STATISTICS_HEADING = "Source Tables Statistics";
  private static final String STAGING_TABLES_STATISTICS_HEADING = "Staging Tables Statistics";
  private static final String TYPELIST_TABLES_STATISTICS_HEADING = "Typelist Tables Statistics";
  /**
   * Subdirectory of the report root into which the Oracle preferences report is unzipped;
   * index.html links to its index.html.
   */
  private static final String ORACLE_TABLE_STATS_PREFERENCES_DIR = "OraTableStatsPrefs";

  private static final String RAW_PROFILER_DATA = "Raw Profiler Data";
  /**
   * Query report page, written only when a SQL recorder set is present.
   */
  private static final String QUERY_FILE_NAME = "queries.html";
  private static final String PROFILER_DATA_FILE_NAME = "dbstats.gwprof";

  /**
   * Source of all collected statistics, timings and the optional SQL recorder data shown in the
   * report.
   */
  private final DatabaseStatistics _dcs;
  /**
   * Supplies display options: whether past statistics are shown and the chosen point in time.
   */
  private final DatabaseStatisticsHelper _dsh;
  /**
   * Absolute path of the report root; every page except the Oracle preferences pages is written
   * directly into it.
   */
  private final String _dbCatStatsDir;

  public DBStatisticsPageWriter( DatabaseStatistics dcs, DatabaseStatisticsHelper dsh )
    {
    this( dcs, dsh, TOP_LEVEL_DIR );
    }

  /**
   * Has side effects: any existing directory at the target path is deleted with its contents and
   * recreated. Two writers given the same relative directory therefore share, and overwrite, the
   * same output.
   */
  public DBStatisticsPageWriter( DatabaseStatistics dcs, DatabaseStatisticsHelper dsh, String relativeDirForRoot )
    {
    _dcs = dcs;
    _dsh = dsh;

    // The root is always under the webapp context temp directory, whatever relative path the
    // caller passes.
    _dbCatStatsDir = ServletProperties.getWebappContextTempDir().getAbsolutePath() +
                     File.separator + relativeDirForRoot;

    // The directory must exist before the script is copied, so these two calls must stay in this
    // order.
    createDirectory( _dbCatStatsDir );
    copyJsFileToTarget( _dbCatStatsDir );
    }

  /**
   * Returns a zip of the full report. The zip is written beside the report directory rather than
   * inside it, so it is not included in its own contents.
   */
  public File downloadDBCatalogStatistics() throws IOException
    {
    renderDBCatStats();
    // Copies the image file the rendered tables refer to after the pages are written, so it ends
    // up in the zip.
    TableRenderUtil.copyImageFile( _dbCatStatsDir );

    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    // The zip name is fixed and does not depend on relativeDirForRoot, which lets deleteFiles
    // rebuild the same path.
    String zipFilePath = tempDir + File.separator + "DBCatalogStatistics.zip";
    ZipUtil.zipDirectory( _dbCatStatsDir, zipFilePath, true );
    return new File( zipFilePath );
    }

  /**
   * Removes the report directory and the zip built by downloadDBCatalogStatistics; the result of
   * File.delete is ignored, so calling this before any zip exists does nothing more.
   */
  public void deleteFiles()
    {
    if ( _dbCatStatsDir == null )
      {
      return;
      }
    FileUtil.deleteDirectoryRecursively( new File( _dbCatStatsDir ) );

    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    String zipFilePath = tempDir + File.separator + "DBCatalogStatistics.zip";
    new File( zipFilePath ).delete();
    }

  /**
   * Adds a profiling section to the index page. With no recorder set it writes only an explanatory
   * note; otherwise it writes the raw profiler data file and a sortable query report page and
   * links both from the index.
   */
  private void maybeRenderDBCatsStatsQueries( BufferedWriter indexPage ) throws IOException
    {
    indexPage.append( "<h4>SQL Profling (for executing this report)</h4>" );
    if ( _dcs.getDBSqlRecorderSet() == null )
      {
      indexPage.append( "The web profiler was already enabled before executing this report." +
                        "<br>" +
                        "If you are interested in what SQL did execute, check with our generic Profiler Analyzer." );
      return;
      }

    // Write profiler data
    //
    String profilerDataFilePath = _dbCatStatsDir + File.separator + PROFILER_DATA_FILE_NAME;

    // Try-with-resources closes the output stream even if the copy fails.
    try ( OutputStream os = new FileOutputStream( profilerDataFilePath ) )
      {
      StreamUtil.copy( _dcs.getProfilerData().toInputStream(), os );
      }

    // Links are relative to the report root, so they still resolve after the directory is zipped
    // and extracted.
    indexPage.append( "<a href=\"./" + PROFILER_DATA_FILE_NAME + "\">" + RAW_PROFILER_DATA + "</a>" );

    // Write query report HTML
    //
    BufferedWriter queryWriter = new BufferedWriter( FileUtil.getFileWriter( _dbCatStatsDir + File.separator + QUERY_FILE_NAME ) );
    indexPage.append( "<br><a href=\"./" + QUERY_FILE_NAME + "\">" + DATABASE_CATALOG_STATISTICS_QUERY_REPORT + "</a>" );
    HTMLSupport.writeHTMLHeader( queryWriter, null, DATABASE_CATALOG_STATISTICS_QUERY_REPORT, true, null );
    queryWriter.append( "<h2>" + DATABASE_CATALOG_STATISTICS_QUERY_REPORT + "</h2>" );
    // The "sortable" class and "stats" id pair this table with the sort script copied in by the
    // constructor.
    TableRenderUtil.printTableStart( queryWriter, "stats", "sortable", "1", "0", "2" );
    TableRenderUtil.printTableRowStart( queryWriter );

    DatabaseHTMLSupport.writeDatabaseHeaderCell( queryWriter, TIMES_EXECUTED );
    DatabaseHTMLSupport.writeDatabaseHeaderCell( queryWriter, SQL );
    DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth( queryWriter, TOTAL_DURATION_IN_SECONDS, "100px"  );
    DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth( queryWriter, MIN_DURATION_IN_SECONDS, "100px" );
    DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth( queryWriter, MAX_DURATION_IN_SECONDS, "100px" );
    DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth( queryWriter, AVERAGE_DURATION_IN_SECONDS, "100px" );
    DatabaseHTMLSupport.writeDatabaseHeaderCell( queryWriter, AFFECTED_ROW_COUNT );

    TableRenderUtil.printTableRowEnd( queryWriter );
    queryWriter.append( "\n" );

    // One row per distinct SQL text, since the map is keyed by the statement string.
    Map<String, DBSqlSummary> map = _dcs.getDBSqlRecorderSet().getSqlStatementSet();
    for( Map.Entry<String,DBSqlSummary> entry : map.entrySet() )
      {
      String query = entry.getKey();
      DBSqlSummary info = entry.getValue();

      TableRenderUtil.printTableRowStart( queryWriter );

      DatabaseHTMLSupport.writeDatabaseCell( queryWriter, info.getExecutionCount() );
      DatabaseHTMLSupport.writeDatabaseCell( queryWriter, query );
      // Recorded durations are in milliseconds and are converted to seconds only for display.
      DatabaseHTMLSupport.writeDatabaseCell( queryWriter, fromMillisToSeconds( info.getDuration() ) );
      DatabaseHTMLSupport.writeDatabaseCell( queryWriter, fromMillisToSeconds( info.getMinDuration() ) );
      DatabaseHTMLSupport.writeDatabaseCell( queryWriter, fromMillisToSeconds( info.getMaxDuration() ) );
      // The average is computed by integer division on long milliseconds before conversion, so it
      // is truncated to whole milliseconds: 10 ms over 3 executions gives 3 ms, shown as "0.003".
      DatabaseHTMLSupport.writeDatabaseCell( queryWriter, fromMillisToSeconds( info.getDuration() / info.getExecutionCount() ) );
      DatabaseHTMLSupport.writeDatabaseCell( queryWriter, info.getRowCount() );

      TableRenderUtil.printTableRowEnd( queryWriter );
      queryWriter.append( "\n" );
      }

    TableRenderUtil.printTableEnd( queryWriter );
    queryWriter.append( "</body></html>" );
    // Flushed and closed here; the index page writer stays open and is closed by the caller.
    queryWriter.flush();
    queryWriter.close();
    }

  /**
   * Converts by moving the decimal point instead of dividing, so the value stays exact with three
   * decimals: 1500 becomes "1.500", 5 becomes "0.005" and 0 becomes "0.000". toPlainString keeps
   * small values out of exponent notation.
   */
  private String fromMillisToSeconds( long millis )
    {
    return new BigDecimal( millis ).scaleByPowerOfTen( -3 ).toPlainString();
    }

  /**
   * Writes index.html. Its sections appear in the order of these calls, and each section may
   * create its own subpages before linking to them.
   */
  private void renderDBCatStats() throws IOException
    {
    BufferedWriter writer = new BufferedWriter( FileUtil.getFileWriter( _dbCatStatsDir + File.separator + "index.html" ) );
    HTMLSupport.writeHTMLHeader( writer, null, DATABASE_CATALOG_STATISTICS_REPORT, true, null );
    writer.append( "<h2>" + DATABASE_CATALOG_STATISTICS_REPORT + "</h2>" );

    renderGeneralInformationTable( writer );
    renderUnanalyzedObjectsTable( writer );
    renderIncrementalObjectsTable( writer );
    renderCompleteTableStatisticsTable( writer );
    maybeRenderDBCatsStatsQueries( writer );

    // The Oracle table statistics preferences section appears only when the current database type
    // is Oracle.
    if ( DBType.getCurrentType().isOracle() )
      {
      renderOracleTableStatsPreferences( writer );
      }
    renderVersionInformationTable(writer);
    writer.append( "</body></html>\n" );
    writer.flush();
    writer.close();
    }

  /**
   * Render version information to an HTML table with one row per version property,
   * followed by the application and platform schema versions.
   */
  private void renderVersionInformationTable(BufferedWriter writer) throws IOException
    {
    writer.append( "<h4>Version Info</h4>" );
    TableRenderUtil.printTableStart( writer, null, null, "1", "0", "2" );
    // Each version key is cast to String, so the property keys and values are expected to be
    // strings.
    Object[] versionKeys = Version.getPropertyKeys();
    for( Object versionKey : versionKeys )
      {
      TableRenderUtil.printTableRowStart(writer);
      String key = (String)versionKey;
      String value = (String)Version.getPropertyValue(key);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, key);
      DatabaseHTMLSupport.writeDatabaseCell(writer, value);
      TableRenderUtil.printTableRowEnd(writer);
      }

    // Reads the schema version from the live database at render time, so a database connection is
    // needed while the report is written.
    final SchemaVersion schemaVersion = SchemaVersion.readFromDatabase( DatabaseDependencies.getDatabase() );

    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Application Schema Version");
    DatabaseHTMLSupport.writeDatabaseCell(writer, schemaVersion.getApplicationMinorVersion());
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Platform Schema Version");
    DatabaseHTMLSupport.writeDatabaseCell(writer, schemaVersion.getPlatformMinorVersion());
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableEnd( writer );
    }

  /**
   * Writes one row each for source, staging and typelist tables, with the table count in the
   * second cell. A label links to its summary page only when the count is above zero, so no empty
   * pages or links to missing files are produced.
   */
  private void renderCompleteTableStatisticsTable( BufferedWriter writer ) throws IOException
    {
    writer.append( "<h4>" + COMPLETE_TABLE_STATISTICS + "</h4>" );
    TableRenderUtil.printTableStart( writer, null, null, "1", "0", "2" );

    TableRenderUtil.printTableRowStart( writer );
    // The ordered array is fetched once for the count and again to build the page; both calls are
    // expected to return the same tables.
    int numberSourceTables = _dcs.getTableCatalogStatisticsOrderedByName( DatabaseStatistics.TableType.SOURCE_TABLES ).length;
    if ( numberSourceTables > 0 )
      {
      // Writing the summary page also writes one detail page per table in that group.
      writeTableCatalogStatisticsSummaryPage( _dcs.getTableCatalogStatisticsOrderedByName( DatabaseStatistics.TableType.SOURCE_TABLES ),
                                              SOURCE_TABLES_STATISTICS_HEADING,
                                              SOURCE_TABLE_STATISTICS_FILENAME );
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink( writer,
                                                           SOURCE_TABLES_STATISTICS_HEADING,
                                                           SOURCE_TABLE_STATISTICS_FILENAME + ".html" );
      }
    else
      {
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, SOURCE_TABLES_STATISTICS_HEADING );
      }
    DatabaseHTMLSupport.writeDatabaseCell( writer, Integer.toString( numberSourceTables ) );
    TableRenderUtil.printTableRowEnd( writer );

    TableRenderUtil.printTableRowStart( writer );
    int numberStagingTables = _dcs.getTableCatalogStatisticsOrderedByName( DatabaseStatistics.TableType.STAGING_TABLES ).length;
    if ( numberStagingTables > 0 )
      {
      writeTableCatalogStatisticsSummaryPage( _dcs.getTableCatalogStatisticsOrderedByName( DatabaseStatistics.TableType.STAGING_TABLES ),
                                              STAGING_TABLES_STATISTICS_HEADING,
                                              STAGING_TABLE_STATISTICS_FILENAME );
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink( writer,
                                                           STAGING_TABLES_STATISTICS_HEADING,
                                                           STAGING_TABLE_STATISTICS_FILENAME + ".html" );
      }
    else
      {
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, STAGING_TABLES_STATISTICS_HEADING );
      }
    DatabaseHTMLSupport.writeDatabaseCell( writer, Integer.toString( numberStagingTables ) );
    TableRenderUtil.printTableRowEnd( writer );

    TableRenderUtil.printTableRowStart( writer );
    int numberTypelistTables = _dcs.getTableCatalogStatisticsOrderedByName( DatabaseStatistics.TableType.TYPELIST_TABLES ).length;
    if ( numberTypelistTables > 0 )
      {
      writeTableCatalogStatisticsSummaryPage( _dcs.getTableCatalogStatisticsOrderedByName( DatabaseStatistics.TableType.TYPELIST_TABLES ),
                                              TYPELIST_TABLES_STATISTICS_HEADING,
                                              TYPELIST_TABLE_STATISTICS_FILENAME );
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink( writer,
                                                           TYPELIST_TABLES_STATISTICS_HEADING,
                                                           TYPELIST_TABLE_STATISTICS_FILENAME + ".html" );
      }
    else
      {
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, TYPELIST_TABLES_STATISTICS_HEADING );
      }
    DatabaseHTMLSupport.writeDatabaseCell( writer, Integer.toString( numberTypelistTables ) );
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableEnd( writer );
    }

  /**
   * Same pattern as the complete-statistics table: a subpage and link only for a non-empty list,
   * and a count cell in every case.
   */
  private void renderUnanalyzedObjectsTable( BufferedWriter writer ) throws IOException
    {
    writer.append( "<h4>Unanalyzed Indexes and Histograms</h4>" );
    TableRenderUtil.printTableStart( writer, null, null, "1", "0", "2" );

    TableRenderUtil.printTableRowStart( writer );
    if ( _dcs.getUnanalyzedIndexStatistics().length > 0 )
      {
      writeUnanalyzedIndexCatalogStatisticsPage( _dcs.getUnanalyzedIndexStatistics() );
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink( writer,
                                                           UNANALYZED_INDEXES_HEADING,
                                                           UNANALYZED_INDEXES_FILENAME + ".html" );
      }
    else
      {
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, UNANALYZED_INDEXES_HEADING );
      }
    DatabaseHTMLSupport.writeDatabaseCell( writer, Integer.toString( _dcs.getUnanalyzedIndexStatistics().length ) );
    TableRenderUtil.printTableRowEnd( writer );

    TableRenderUtil.printTableRowStart( writer );
    if ( _dcs.getUnanalyzedHistograms().length > 0 )
      {
      writeUnanalyzedHistogramCatalogStatisticsPage( _dcs.getUnanalyzedHistograms() );
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink( writer,
                                                           UNANALYZED_HISTOGRAMS_HEADING,
                                                           UNANALYZED_HISTOGRAMS_FILENAME + ".html" );
      }
    else
      {
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, UNANALYZED_HISTOGRAMS_HEADING );
      }
    DatabaseHTMLSupport.writeDatabaseCell( writer, Integer.toString( _dcs.getUnanalyzedHistograms().length ) );
    TableRenderUtil.printTableRowEnd( writer );

    TableRenderUtil.printTableEnd( writer );
    }

  /**
   * Unlike the other sections, the data here is taken from the database's statistics support at
   * render time rather than from the collected statistics object.
   */
  private void renderIncrementalObjectsTable( BufferedWriter writer ) throws IOException
    {
    writer.append( "<h4>Tables to be Updated by Incremental Statistics Run</h4>" );
    UpdateTableStatisticsData[] updateDatabaseStatisticsStatements =
            DatabaseDependencies.getDatabase().getDBStatisticsSupport().getIncrementalUpdateDatabaseStatisticsStatements();

    TableRenderUtil.printTableStart( writer, null, null, "1", "0", "2" );

    TableRenderUtil.printTableRowStart( writer );
    if ( updateDatabaseStatisticsStatements.length > 0 )
      {
      writeIncrementalStatisticsStatementsPage( updateDatabaseStatisticsStatements );
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink( writer,
                                                           INCREMENTAL_STATISTICS_STATEMENTS,
                                                           INCREMENTAL_STATISTICS_STATEMENTS_FILE_NAME + ".html" );
      }
    else
      {
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, INCREMENTAL_STATISTICS_STATEMENTS );
      }
    // The count is the number of table entries, not statements; the subpage lists one row per
    // statement. For example, two tables with three statements each show 2 here and 6 rows on the
    // subpage.
    DatabaseHTMLSupport.writeDatabaseCell( writer, Integer.toString( updateDatabaseStatisticsStatements.length ) );
    TableRenderUtil.printTableRowEnd( writer );

    TableRenderUtil.printTableEnd( writer );
    }

  /**
   * Writes the run's start and end times and duration, plus the history options when the database
   * supports historical statistics.
   */
  private void renderGeneralInformationTable( BufferedWriter writer ) throws IOException
    {
    TableRenderUtil.printTableStart( writer, null, null, "1", "0", "2" );

    TableRenderUtil.printTableRowStart( writer );
    DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, START_TIME );

    // Short date and time style in the default locale of the server JVM; the same format is used
    // for the point in time.
    DateFormat df = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
    DatabaseHTMLSupport.writeDatabaseCell( writer, df.format( _dcs.getStartTime() ) );
    TableRenderUtil.printTableRowEnd( writer );

    TableRenderUtil.printTableRowStart( writer );
    DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, END_TIME );
    DatabaseHTMLSupport.writeDatabaseCell( writer, df.format( _dcs.getEndTime() ) );
    TableRenderUtil.printTableRowEnd( writer );

    TableRenderUtil.printTableRowStart( writer );
    DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, DURATION );
    // Elapsed milliseconds are rounded up to whole seconds and printed as a double: 1200 ms
    // becomes 1.2, rounded to 2.0, shown as "2.0 seconds".
    DatabaseHTMLSupport.writeDatabaseCell( writer, Math.ceil( (double)(_dcs.getEndTime().getTime() - _dcs.getStartTime().getTime() ) / 1000.0 ) + " seconds" );
    TableRenderUtil.printTableRowEnd( writer );

    if ( DatabaseStatisticsHelper.dbSupportsHistoricalStatistics() )
      {
      TableRenderUtil.printTableRowStart( writer );
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, SHOW_PREVIOUS_STATISTICS );
      DatabaseHTMLSupport.writeDatabaseCell( writer, Boolean.toString( _dsh.isShowPreviousStatistics() ) );
      TableRenderUtil.printTableRowEnd( writer );

      TableRenderUtil.printTableRowStart( writer );
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, POINT_IN_TIME );
      // A null point in time means all previous statistics are included, and is shown as that
      // phrase instead of a date.
      DatabaseHTMLSupport.writeDatabaseCell( writer, _dsh.getPointInTime() == null ? ALL_PREVIOUS_STATISTICS : df.format( _dsh.getPointInTime() ) );
      TableRenderUtil.printTableRowEnd( writer );
      }

    TableRenderUtil.printTableEnd( writer );
    }

  /**
   * Writes the unanalyzed indexes page with one row per index, showing the owning table, index
   * name, key columns with sort direction and description.
   */
  private void writeUnanalyzedIndexCatalogStatisticsPage( IndexStatistics[] uicss ) throws IOException
    {
    BufferedWriter writer = new BufferedWriter( FileUtil.getFileWriter( _dbCatStatsDir + File.separator + UNANALYZED_INDEXES_FILENAME + ".html" ) );
    HTMLSupport.writeHTMLHeader( writer, null, UNANALYZED_INDEXES_HEADING, true, null );
    writer.append( "<h3>" + UNANALYZED_INDEXES_HEADING + "</h3>" );
    writer.append( "<a href=\"index.html\">Up</a>" );
    DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, UNANALYZED_INDEXES_HEADING );

    DatabaseHTMLSupport.writeDatabaseHeaderRow( writer, new String[]{ TABLE_NAME, INDEX_NAME, KEY_COLUMN_NAMES, "Description" } );

    for( IndexStatistics uics : uicss )
      {
      TableRenderUtil.printTableRowStart( writer );
      DatabaseHTMLSupport.writeDatabaseCell( writer, uics.getTable().getName() );
      DatabaseHTMLSupport.writeDatabaseCell( writer, uics.getName() );
      DatabaseHTMLSupport.writeDatabaseCell( writer, uics.getKeyColumnNamesWithSortDir() );
      String description = uics.getDescription();
      // A missing description becomes an empty cell, so every row keeps four cells.
      if ( description == null )
        {
        description = "";
        }
      DatabaseHTMLSupport.writeDatabaseCell( writer, description );
      TableRenderUtil.printTableRowEnd( writer );
      }
    TableRenderUtil.printTableEnd( writer );
    writer.append( "</body></html>" );
    writer.flush();
    writer.close();
    }

  /**
   * Writes the unanalyzed histograms page with one row per histogram, showing its table and name.
   */
  private void writeUnanalyzedHistogramCatalogStatisticsPage( Histogram[] uhcss ) throws IOException
    {
    BufferedWriter writer = new BufferedWriter( FileUtil.getFileWriter( _dbCatStatsDir + File.separator + UNANALYZED_HISTOGRAMS_FILENAME + ".html" ) );
    HTMLSupport.writeHTMLHeader( writer, null, UNANALYZED_HISTOGRAMS_HEADING, true, null );
    writer.append( "<h3>" + UNANALYZED_HISTOGRAMS_HEADING + "</h3>" );
    writer.append( "<a href=\"index.html\">Up</a>" );
    DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, UNANALYZED_HISTOGRAMS_HEADING );

    DatabaseHTMLSupport.writeDatabaseHeaderRow( writer, new String[]{ TABLE_NAME, "Histogram Name" } );

    for( Histogram uhcs : uhcss )
      {
      TableRenderUtil.printTableRowStart( writer );
      DatabaseHTMLSupport.writeDatabaseCell( writer, uhcs.getTable().getName() );
      DatabaseHTMLSupport.writeDatabaseCell( writer, uhcs.getName() );
      TableRenderUtil.printTableRowEnd( writer );
      }
    TableRenderUtil.printTableEnd( writer );
    writer.append( "</body></html>" );
    writer.flush();
    writer.close();
    }

  /**
   * Writes one row per statement rather than per table, repeating the table name on each row; a
   * table with no statements adds no rows.
   */
  private void writeIncrementalStatisticsStatementsPage( UpdateTableStatisticsData[] updateDatabaseStatisticsStatements ) throws IOException
    {
    BufferedWriter writer = new BufferedWriter( FileUtil.getFileWriter( _dbCatStatsDir + File.separator + INCREMENTAL_STATISTICS_STATEMENTS_FILE_NAME + ".html" ) );
    HTMLSupport.writeHTMLHeader( writer, null, INCREMENTAL_STATISTICS_STATEMENTS, true, null );
    writer.append( "<h3>" + INCREMENTAL_STATISTICS_STATEMENTS + "</h3>" );
    writer.append( "<a href=\"index.html\">Up</a>" );
    DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, INCREMENTAL_STATISTICS_STATEMENTS );

    DatabaseHTMLSupport.writeDatabaseHeaderRow( writer, new String[]{ TABLE_NAME, "Update Statistics Statements" } );

    for( UpdateTableStatisticsData updateTableStatisticsData : updateDatabaseStatisticsStatements )
      {
      for( String statisticsUpdateStatement : updateTableStatisticsData.getStatisticsUpdateStatements() )
        {
        TableRenderUtil.printTableRowStart( writer );
        DatabaseHTMLSupport.writeDatabaseCell( writer, updateTableStatisticsData.getTableName() );
        DatabaseHTMLSupport.writeDatabaseCell( writer, statisticsUpdateStatement );
        TableRenderUtil.printTableRowEnd( writer );
        }
      }

    TableRenderUtil.printTableEnd( writer );
    writer.append( "</body></html>" );
    writer.flush();
    writer.close();
    }

  /**
   * Writes a summary page for one group of tables: a header row, then a row per table whose first
   * cell links to that table's detail page. The detail page is written first because its encoded
   * file name is needed for the link.
   */
  private void writeTableCatalogStatisticsSummaryPage( TableStatistics[] tccs, String heading, String filename )
          throws IOException
    {
    BufferedWriter writer = new BufferedWriter( FileUtil.getFileWriter( _dbCatStatsDir + File.separator + filename + ".html" ) );
    HTMLSupport.writeHTMLHeader( writer, null, heading, true, null );
    writer.append( "<h3>" ).append( heading ).append( "</h3>" );
    writer.append( "<a href=\"index.html\">Up</a>" );
    DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, heading );

    List<String> cellNameList = new ArrayList<>();
    cellNameList.add( TABLE_NAME );
    // All TableCatStats objects inherently have the same specific cell names, so I only need the first one.
    if ( tccs.length > 0 )
      {
      // Column headers come only from the first element, so every element is expected to give the
      // same cell names in the same order; the row cells below follow that order.
      cellNameList.addAll( tccs[0].getSpecificCellNames() );
      }
    DatabaseHTMLSupport.writeDatabaseHeaderRow( writer, cellNameList.toArray( new String[ cellNameList.size() ] ) );

    for( TableStatistics tcc : tccs )
      {
      // The summary file name is passed as the parent page, so the detail page's "Up" link leads
      // back to this summary.
      String tablePage = writeTableCatalogStatisticsPage( tcc, filename, null ) ;
      TableRenderUtil.printTableRowStart( writer );
      TableRenderUtil.printTableCellWithLink( writer, null, null, tablePage, tcc.getTable().getName() );
      String[] specificCellContents = tcc.getSpecificCellContents();
      for( String specificCellContent : specificCellContents )
        {
        DatabaseHTMLSupport.writeDatabaseCell( writer, specificCellContent );
        }
      TableRenderUtil.printTableRowEnd( writer );
      }
    writer.append( "</body></html>" );
    writer.flush();
    writer.close();
    }

  /**
   * Writes a detail page for one table, named after the encoded table name, and returns that file
   * name for linking. parentPage is a base name, because ".html" is appended for the "Up" link.
   */
  public String writeTableCatalogStatisticsPage( TableStatistics tcc, String parentPage, String description ) throws IOException
    {
    String tableName = tcc.getTable().getName();
    // Encoding turns the table name into a valid file name; the encoded name is used both for the
    // file and as the returned link target.
    String encodedFileName = FileUtil.encodeFileName( tableName + ".html" );
    BufferedWriter writer = new BufferedWriter( FileUtil.getFileWriter( _dbCatStatsDir + File.separator + encodedFileName ) );
    String title = tableName + CATALOG_STATISTICS;
    // Inline CSS shrinks header and cell text on detail pages, which can have many columns.
    HTMLSupport.writeHTMLHeader( writer, "th {width: 10; font-size: 75%}\ntd {font-size: 75%}\na {font-size: 75%}", title,true, null );
    writer.append( "<h2>" ).append( title ).append( "</h2>" );
    writer.append( "<a href=\"" ).append( parentPage ).append( ".html\">Up</a>" );
    // A named anchor with the table name lets links target this table's section on the page.
    writer.append( "<h1><a name=\"" ).append( tableName ).append( "\">" ).append( tableName ).append( " TableCatStats" ).append( "</h1>" );
    DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, tableName );
    List<String> cellNameList = new ArrayList<>( tcc.getSpecificCellNames() );
    DatabaseHTMLSupport.writeDatabaseHeaderRow( writer, cellNameList.toArray( new String[ cellNameList.size() ] ) );
    TableRenderUtil.printTableRowStart( writer );
    String[] specificCellContents = tcc.getSpecificCellContents();
    for( String specificCellContent : specificCellContents )
      {
      DatabaseHTMLSupport.writeDatabaseCell( writer, specificCellContent );
      }
    TableRenderUtil.printTableRowEnd( writer );
    String[] additionalSpecificCellContents = tcc.getAdditionalSpecificCellContents();

    // A second row is added only when the table has additional values, so the main table has one
    // or two rows.
    if ( additionalSpecificCellContents.length > 0 )
      {
      TableRenderUtil.printTableRowStart( writer );
      for( String additionalSpecificCellContent : additionalSpecificCellContents )
        {
        DatabaseHTMLSupport.writeDatabaseCell( writer, additionalSpecificCellContent );
        }
      TableRenderUtil.printTableRowEnd( writer );
      }

    TableRenderUtil.printTableEnd( writer );

    // Each of these four sections writes nothing when its list or array is empty, so a table with
    // no partitions, indexes or histograms gets only the main table.
    writeTablePartitionCatalogStatisticsHTMLTable( tcc.getPartitionStatistics(), writer, tableName + " Table Partition Statistics" );
    writeTableCatalogStatisticsHTMLTable( tcc.getAdditionalTableStatistics(), writer, tableName + " Additional TableCatStats" );
    writeIndexCatalogStatisticsHTMLTable( tcc.getOrderedIndexStatistics(), writer, tableName + " IndexCatStats" );
    writeHistogramCatalogStatisticsHTMLTable( tcc.getOrderedHistograms(), writer, tableName + " HistCatStats" );
    writer.append( "</body></html>" );
    writer.flush();
    writer.close();
    return encodedFileName;
    }
  
  /**
   * Writes the partition statistics section, taking column headers from the first partition;
   * nothing is written for an empty list.
   */
  private void writeTablePartitionCatalogStatisticsHTMLTable( List<TablePartitionStatistics> partStats, Writer writer, String heading )
          throws IOException
    {
    if ( partStats.size() > 0 )
      {
      writer.append( "<h1><a name=\"" ).append( heading ).append( "\">" ).append( heading ).append( "</h1>" );
      DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, heading );
      List<String> cellNameList = new ArrayList<>( partStats.get( 0 ).getSpecificCellNames() );
      DatabaseHTMLSupport.writeDatabaseHeaderRow( writer, cellNameList.toArray( new String[ cellNameList.size() ] ) );
      for( TablePartitionStatistics partStat : partStats )
        {
        TableRenderUtil.printTableRowStart( writer );
        String[] specificCellContents = partStat.getSpecificCellContents();
        for( String specificCellContent : specificCellContents )
          {
          DatabaseHTMLSupport.writeDatabaseCell( writer, specificCellContent );
          }
        TableRenderUtil.printTableRowEnd( writer );
        }
      TableRenderUtil.printTableEnd( writer );
      }
    }

  /**
   * Writes the additional table statistics section under its own anchor, with headers from the
   * first element; nothing is written for an empty array.
   */
  private void writeTableCatalogStatisticsHTMLTable( TableStatistics[] tcss, Writer writer, String heading )
          throws IOException
    {
    if ( tcss.length > 0 )
      {
      writer.append( "<h1><a name=\"" ).append( heading ).append( "\">" ).append( heading ).append( "</h1>" );
      DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, heading );

      List<String> cellNameList = new ArrayList<>();
      // All TableCatStats objects inherently have the same specific cell names, so I only need the first one.
      if ( tcss.length > 0 )
        {
        cellNameList.addAll( tcss[0].getSpecificCellNames() );
        }
      DatabaseHTMLSupport.writeDatabaseHeaderRow( writer, cellNameList.toArray( new String[ cellNameList.size() ] ) );
      for( TableStatistics tcs : tcss )
        {
        TableRenderUtil.printTableRowStart( writer );
        String[] specificCellContents = tcs.getSpecificCellContents();
        for( String specificCellContent : specificCellContents )
          {
          DatabaseHTMLSupport.writeDatabaseCell( writer, specificCellContent );
          }
        TableRenderUtil.printTableRowEnd( writer );
        }
      TableRenderUtil.printTableEnd( writer );
      }
    }

  /**
   * Writes the index section in two passes: first a table with a row per index, then, after that
   * table is closed, a detail table for each index that has step statistics (SQL Server) or
   * partition statistics (Oracle). The detail tables go after the main table instead of inside it,
   * and the name cell links to them.
   */
  private void writeIndexCatalogStatisticsHTMLTable( IndexStatistics[] icss, Writer writer, String heading )
          throws IOException
    {
    if ( icss.length > 0 )
      {
      DBType dbType = DBType.getCurrentType();

      writer.append( "<h1><a name=\"" ).append( heading ).append( "\">" ).append( heading ).append( "</h1>" );
      DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, heading );

      TableRenderUtil.printTableRowStart( writer );
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, INDEX_NAME );
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth( writer, KEY_COLUMN_NAMES , "200");
      DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, UNIQUE );
      // All ColumnStats and StepStats objects inherently have the same attribute names, so I only need the first ones.
      for( String s : icss[0].getAttributeNames() )
        {
        DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, s );
        }
      // If we have density stats, print appropriate column value
      if ( icss.length > 0 && icss[0].getDensityStatistics().length > 0 )
        {
        DatabaseHTMLSupport.writeDatabaseHeaderCell( writer, ALL_DENSITY_FOR_COLUMNS );
        }
      TableRenderUtil.printTableRowEnd( writer );
      for( IndexStatistics ics : icss )
        {
        TableRenderUtil.printTableRowStart(writer);

        String[] attributeValues = ics.getAttributeValues();
        StepStatistics[] stepStatistics = ics.getStepStatistics();
        List<IndexStatistics> indexPartitionStatistics = ics.getIndexPartitionStatistics();

        // The name becomes a link only when the current database type has detail data to show for
        // this index, since only then is a detail section written further down.
        if ( ( dbType.isSQLServer() && stepStatistics != null && stepStatistics.length > 0 ) ||
             ( dbType.isOracle() && indexPartitionStatistics != null && indexPartitionStatistics.size() > 0 ) )
          {
          // On Oracle this target matches the anchor "index" plus the name that
          // writePartitionCatalogStatistics writes.
          DatabaseHTMLSupport.writeDatabaseCellWithLink( writer, ics.getName(), "#index" + ics.getName(), null );
          }
        else
          {
          DatabaseHTMLSupport.writeDatabaseCell(writer, ics.getName());
          }
        DatabaseHTMLSupport.writeDatabaseCell( writer, ics.getKeyColumnNamesWithSortDir().toString() );
        DatabaseHTMLSupport.writeDatabaseCell( writer, ics.isUnique() );
        for( String s : attributeValues )
          {
          DatabaseHTMLSupport.writeDatabaseCell( writer, s );
          }
        writeStepStatistics( writer, ics.getDensityStatistics() );
        TableRenderUtil.printTableRowEnd( writer );
        }
      TableRenderUtil.printTableEnd( writer );

      // Second pass: the detail sections are written only after the main index table is closed.
      for( IndexStatistics ics : icss )
        {
        if ( dbType.isSQLServer() )
          {
          StepStatistics[] scs = ics.getStepStatistics();
          if ( scs != null && scs.length > 0 )
            {
            // The heading is passed as the return target, so the "Return" link goes back to the
            // anchor written at the top of this section.
            writeStepCatalogStatistics( ics, scs, writer, heading );
            }
          }
        else if ( dbType.isOracle() )
          {
          List<IndexStatistics> indexPartitionStatistics = ics.getIndexPartitionStatistics();
          if ( indexPartitionStatistics != null && indexPartitionStatistics.size() > 0 )
            {
            writePartitionCatalogStatistics( ics, indexPartitionStatistics, writer, heading );
            }
          }
        }
      }
    }

  /**
   * Writes the histogram section in two passes like the index section: a summary row per
   * histogram, then a step table for each histogram that has steps. Names link to "#histogram"
   * plus the name, which matches the anchor writeStepCatalogStatistics writes.
   */
  private void writeHistogramCatalogStatisticsHTMLTable( Histogram[] hcss, Writer writer, String heading ) throws IOException
    {
    if ( hcss.length > 0 )
      {
      // Attribute names are read once from the first histogram and used both for the headers and
      // to bound the value loop below.
      String[] attributeNames = hcss[0].getAttributeNames();

      writer.append( "<h1><a name=\"" ).append( heading ).append( "\">" ).append( heading ).append( "</h1>" );
      DatabaseHTMLSupport.writeSortableHTMLTableStart( writer, heading );

      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Histogram Name");
      // All HistogramCatStats or StepsStats objects inherently have the same attribute names, so I only need the first ones.
      for( String attributeName : attributeNames )
        {
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, attributeName);
        }
      // If we have density stats, print appropriate column value
      if ( hcss.length > 0 && hcss[0].getDensityStatistics().length > 0 )
        {
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, ALL_DENSITY_FOR_COLUMNS);
        }
      TableRenderUtil.printTableRowEnd(writer);

      for( Histogram hcs : hcss )
        {
        TableRenderUtil.printTableRowStart(writer);
        Object[] attributeValues = hcs.getAttributeValues();

        // Only histograms with steps get a link, because only those get a detail table in the
        // second pass.
        if( hcs.getStepStatistics().length > 0)
          {
          TableRenderUtil.printTableCellWithLink( writer, null, null, "#histogram" + hcs.getName(), hcs.getName() );
          }
        else
          {
          DatabaseHTMLSupport.writeDatabaseCell(writer, hcs.getName());
          }

        // Exactly as many values are written as the first histogram has names, so every histogram
        // must return at least that many attribute values.
        for( int colCtr = 0; colCtr < attributeNames.length; colCtr ++ )
          {
          DatabaseHTMLSupport.writeDatabaseCell(writer, attributeValues[colCtr]);
          }
        writeStepStatistics(writer, hcs.getDensityStatistics());
        TableRenderUtil.printTableRowEnd(writer);
        }
      TableRenderUtil.printTableEnd(writer);

      for( Histogram hcs : hcss )
        {
        StepStatistics[] scs = hcs.getStepStatistics();
        if ( scs.length > 0 )
          {
          writeStepCatalogStatistics( hcs, scs, writer, heading );
          }
        }
      }
    }

  /**
   * Writes one table cell holding the density statistics as a nested, header-less table 100 wide,
   * or an empty cell when there are none, so each row gets a density cell either way.
   */
  private void writeStepStatistics( Writer writer, StepStatistics[] densityStatistics )
    {
    // If we have density stats, print appropriate column value
    if ( densityStatistics.length > 0 )
      {
      TableRenderUtil.printTableCellStart( writer );
      TablePrinter innerTable = new TablePrinter( "All Density For Columns" ).withoutHeader().usingWidth( 100 );
      StepStatistics[] dss = densityStatistics;
      // Column names come from the first density entry; row j of the nested table holds entry j's
      // values in the same order.
      String[] attrNames = dss[ 0 ].getAttributeNames();
      innerTable.addColumn( attrNames );
      for ( int j = 0; j < dss.length; j++ )
        {
        StepStatistics ds = dss[ j ];
        innerTable.addCells( j, ds.getAttributeValues() );
        }
      innerTable.print( writer );
      TableRenderUtil.printTableCellEnd( writer );
      }
    else
      {
      TableRenderUtil.printEmptyTableCell( writer );
      }
    }

  /**
   * Writes a named h5 anchor, a step table and a "Return" link back to the section anchor. The
   * anchor name is "histogram" plus the statistic's name, whichever kind of statistic is passed.
   */
  private void writeStepCatalogStatistics( CatalogSubStatistics css, StepStatistics[] scss, Writer writer, String returnLink )
    {
    LinkPrinter link = new LinkPrinter( "histogram" + css.getName(), "" ).asName().withTag( "h5" );
    link.print( writer );
    // When past statistics are shown, the title also includes the object's first attribute value
    // in parentheses, so step tables for different snapshots of the same object can be told apart.
    TablePrinter table = new TablePrinter( "Steps for histogram " + css.getName() + ( _dsh.isShowPreviousStatistics() ? " (" + css.getAttributeValues()[0] + ") " : " " ) );
    // Column headers come from the first step, so scss must not be empty; both callers check this
    // before calling.
    String[] attributeNames = scss[ 0 ].getAttributeNames();
    table.addColumn( attributeNames );
    for ( int rowCtr = 0; rowCtr < scss.length; rowCtr++ )
      {
      StepStatistics hcs = scss[ rowCtr ];
      table.addCells( rowCtr, hcs.getAttributeValues() );
      }
    table.print( writer );
    link = new LinkPrinter( "#" + returnLink, "Return" );
    link.print( writer );
    }

  /**
   * Writes the Oracle partition detail for one index: a named anchor "index" plus the index name,
   * which matches the link in the index table, then one row per partition and a "Return" link to
   * the section anchor.
   */
  private void writePartitionCatalogStatistics( IndexStatistics indexStatistics, List<IndexStatistics> indexPartitionStats,
                                                Writer writer, String returnLink )
    {
    LinkPrinter link = new LinkPrinter( "index" + indexStatistics.getName(), "" ).asName().withTag( "h5" );
    link.print( writer );
    TablePrinter table = new TablePrinter( "Partition statistics for index " + indexStatistics.getName() + " " );
    // Headers come from the first partition, so the list must not be empty; the caller checks this
    // before calling.
    table.addColumn( indexPartitionStats.get( 0 ).getAttributeNames() );
    for ( int rowCtr = 0; rowCtr < indexPartitionStats.size(); rowCtr++ )
      {
      table.addCells( rowCtr, indexPartitionStats.get( rowCtr ).getAttributeValues() );
      }
    table.print( writer );
    link = new LinkPrinter( "#" + returnLink, "Return" );
    link.print( writer );
    }

  /**
   * Copies the sorting script that the sortable tables rely on into the report root.
   */
  private void copyJsFileToTarget( String targetDirectory )
    {
    try
      {
      SortTableJavaScriptUtil.copyJsFileToTarget( targetDirectory );
      }
    catch ( TIoException e )
      {
      // A file I/O failure is rethrown as a DBException with a localized message key, the failing
      // path and the original message.
      throw new DBException( new DisplayKey( "Java.Database.UnableToWriteToFile" ), e.getPath().toPathString(), e.getMessage() );
      }
    }

  /**
   * Deletes any existing directory at this path before recreating it, so each report starts empty
   * and no files from an earlier run end up in the zip.
   */
  private void createDirectory( String targetDirectory )
    {
    File rootDirectory = new File( targetDirectory );

    if ( rootDirectory.exists() )
      {
      FileUtil.deleteDirectoryRecursively( rootDirectory );
      }

    // mkdirs also creates missing parent directories; its boolean result is not checked.
    rootDirectory.mkdirs();
    }

  /**
   * Writes the Oracle section of the index page and fills the preferences subdirectory. The link
   * is written before the subpages exist, but both are present before the zip is built.
   */
  private void renderOracleTableStatsPreferences( BufferedWriter writer ) throws IOException
    {
    String pathname = _dbCatStatsDir + File.separator + ORACLE_TABLE_STATS_PREFERENCES_DIR;
    writer.append("<h4>" + ORACLE_TABLE_STATISTICS_PREFERENCES + "</h4>\n");
    writer.append("<a href=\"" );
    writer.append(ORACLE_TABLE_STATS_PREFERENCES_DIR);
    writer.append("/index.html");
    writer.append("\">" + ORACLE_TABLE_STATISTICS_PREFERENCES + "</a><br>\n");

    OracleTableStatsPreferencesPagePrinter printer = new OracleTableStatsPreferencesPagePrinter( new OracleTableStatsPreferencesUIHelper() );
    // print must run before getReport so that the report exists when it is unzipped.
    printer.print();
    // The printer's report is itself a zip; unzipping it into the subdirectory provides the
    // index.html that the link above points to.
    ZipUtil.unzip(printer.getReport(), new File( pathname ) );
    }
  }
