/*
 * Builds a multi-page HTML report of database catalog statistics in a directory under the web
 * app's temp dir, and can zip that directory for download. The download path calls
 * renderDBCatStats, which first calls initDirectory to recreate the directory and copy the sorting
 * script. It then writes index.html section by section, and each section writes a linked child
 * page whenever its count is above zero. Summary pages in turn write one page per table, with
 * index, partition, histogram and step sections whose in-page links match named anchors. Every
 * page writer builds its file path from _dbCatStatsDir, so initDirectory must run before any of
 * them, and deleteFiles removes both the directory and the fixed-name zip.
 */
package com.elnovio.pl.system.database.datamodel.statistics;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DBSqlRecorderSetInfo;
import com.elnovio.pl.system.database.DBStatisticsSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleTableStatsPreferencesPagePrinter;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleTableStatsPreferencesUIHelper;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TIoException;

/**
 * Holds one statistics snapshot and one helper for its whole life; each render reads from both and
 * writes files into the directory chosen by the last initDirectory call.
 */
public class DBStatisticsPageWriter
{
  /**
   * Directory name used when the caller of downloadDBCatalogStatistics gives none; it is resolved
   * under the web app context temp dir.
   */
  private static final String TOP_LEVEL_DIR = "DBCatStats";

  /**
   * Shown both as the link text on index.html and as the title of the child page it links to.
   */
  public static final String INCREMENTAL_STATISTICS_STATEMENTS = "Incremental Statistics Statements";

  /**
   * Base name only; every use appends ".html" to form the child page and its link.
   */
  public static final String INCREMENTAL_STATISTICS_STATEMENTS_FILE_NAME = "IncrementalStatisticsStatements";

  public static final String DATABASE_CATALOG_STATISTICS_REPORT = "Database Catalog Statistics Report";

  public static final String START_TIME = "Start Time";

  public static final String END_TIME = "End Time";

  public static final String DURATION = "Duration";

  public static final String SHOW_PREVIOUS_STATISTICS = "Show Previous Statistics";

  public static final String POINT_IN_TIME = "Point In Time";

  public static final String ALL_PREVIOUS_STATISTICS = "All Previous Statistics";

  public static final String COMPLETE_TABLE_STATISTICS = "Complete Table Statistics";

  public static final String ORACLE_TABLE_STATISTICS_PREFERENCES = "Oracle Table Statistics Preferences";
  
  public static final String TIMES_EXECUTED = "# Times Executed";

  public static final String TOTAL_DURATION_IN_SECONDS = "Total Duration in Seconds";

  public static final String MIN_DURATION_IN_SECONDS = "Min Duration in Seconds";

  public static final String MAX_DURATION_IN_SECONDS = "Max Duration in Seconds";

  public static final String AVERAGE_DURATION_IN_SECONDS = "Average Duration in Seconds";

  public static final String AFFECTED_ROW_COUNT = "Affected Row Count";

  public static final String SQL = "SQL";

  public static final String DATABASE_CATALOG_STATISTICS_QUERY_REPORT = "Database Catalog Statistics Query Report";

  public static final String TABLE_NAME = "Table Name";

  /**
   * Appended directly to a table name to form a table page title, so the leading space keeps the
   * two apart, e.g. "ABC Catalog Statistics".
   */
  public static final String CATALOG_STATISTICS = " Catalog Statistics";

  public static final String INDEX_NAME = "Index Name";

  public static final String KEY_COLUMN_NAMES = "Key Column Names";

  public static final String UNIQUE = "Unique";

  /**
   * Used as a header only when the first index or histogram in a section has density statistics; a
   * cell is still written on every row.
   */
  public static final String ALL_DENSITY_FOR_COLUMNS = "ALL DENSITY FOR COLUMNS";

  /**
   * Source of the start and end times, the unanalyzed indexes and histograms, the per-category
   * table statistics and the SQL recorder set.
   */
  private DatabaseStatistics _dcs = null;

  /**
   * Supplies the show-previous flag and the point in time for the general table, and the flag also
   * changes step table titles.
   */
  private DatabaseStatisticsHelper _dsh;

  /**
   * Stays null until initDirectory runs; deleteFiles treats null as "nothing was written".
   */
  private String _dbCatStatsDir = null;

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
   * Subdirectory into which the Oracle preferences report is unzipped; index.html links to its
   * index.html.
   */
  private static final String ORACLE_TABLE_STATS_PREFERENCES_DIR = "OraTableStatsPrefs";

  private static final String RAW_PROFILER_DATA = "Raw Profiler Data";

  private static final String QUERY_FILE_NAME = "queries.html";
  
  /**
   * Written by writeProfilerData and linked from index.html as the raw profiler data.
   */
  private static final String PROFILER_DATA_FILE_NAME = "dbstats.gwprof";

  /**
   * Only stores the two references; nothing is read or written until a download or initDirectory
   * call.
   */
  public DBStatisticsPageWriter(DatabaseStatistics dcs, DatabaseStatisticsHelper dsh)
  {
    _dcs = dcs;
    _dsh = dsh;
  }

  public File downloadDBCatalogStatistics() throws IOException
  {
    return downloadDBCatalogStatistics(TOP_LEVEL_DIR);
  }

  /**
   * Renders every page first and then zips the whole directory. The zip name is fixed, so each
   * call writes to the same path in the temp dir, which is the same path deleteFiles removes.
   */
  public File downloadDBCatalogStatistics(final String topLevelDir) throws IOException
  {
    renderDBCatStats(topLevelDir);

    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    String zipFilePath = tempDir + File.separator + "DBCatalogStatistics.zip";
    // _dbCatStatsDir was set by initDirectory inside renderDBCatStats, so it points at the
    // directory just written.
    ZipUtil.zipDirectory(_dbCatStatsDir, zipFilePath, true);
    return new File(zipFilePath);
  }

  /**
   * Removes the rendered directory and then the zip, rebuilding the zip path exactly as
   * downloadDBCatalogStatistics does.
   */
  public void deleteFiles() throws IOException
  {
    // Null means initDirectory never ran, so there is neither a directory nor a known zip to
    // remove.
    if (_dbCatStatsDir == null)
    {
      return;
    }

    FileUtil.deleteDirectoryRecursively(_dbCatStatsDir);

    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    String zipFilePath = tempDir + File.separator + "DBCatalogStatistics.zip";

    // File.delete reports failure by returning false rather than throwing, so a zip that was never
    // created, e.g. after initDirectory alone, is not an error here.
    new File(zipFilePath).delete();
  }

  /**
   * Points _dbCatStatsDir at the named subdirectory of the temp dir and recreates it empty.
   * Anything from an earlier run under the same name is deleted first. A failure to copy the
   * script surfaces as a DBException from copyJsFileToTarget.
   */
  public void initDirectory(final String directoryName) throws IOException
  {
    _dbCatStatsDir = ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + directoryName;
    createDirectory(_dbCatStatsDir);
    copyJsFileToTarget(_dbCatStatsDir);
  }
  
  /**
   * Writes the profiling section of index.html. When profiling is false only an explanatory note
   * is written and no query page or profiler link appears. Otherwise it links the raw profiler
   * file and writes queries.html, with one row per recorded SQL text holding its execution count,
   * total, min, max and average duration, and affected rows.
   */
  private void renderDBCatsStatsQueries(final BufferedWriter indexPage, final Boolean profiling) throws IOException
  {
    indexPage.write("<h4>SQL Profling (for executing this report)</h4>");
    
    if( ! profiling)
    {
      indexPage.write("The web profiler was already enabled before executing this report.<br>" +
              "If you are interested in what SQL did execute, check with our generic Profiler Analyzer.");
      return;
    }
    
    // Relative link, valid because the profiler file was written into the same directory as
    // index.html.
    indexPage.write("<a href=\"./" + PROFILER_DATA_FILE_NAME + "\">" + RAW_PROFILER_DATA + "</a>");

    // generate the query report.
  	BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + QUERY_FILE_NAME));
    // The link goes into index.html while queries.html is still being filled; both files live side
    // by side in the report directory.
    indexPage.write("<br><a href=\"./" + QUERY_FILE_NAME + "\">" + DATABASE_CATALOG_STATISTICS_QUERY_REPORT + "</a>");
  	
    HTMLSupport.writeHTMLHeader(writer, null, DATABASE_CATALOG_STATISTICS_QUERY_REPORT, true, null);

    writer.write("<h2>" + DATABASE_CATALOG_STATISTICS_QUERY_REPORT + "</h2>");

    // The same "1", "0", "2" arguments are passed to every table start in this class, so all
    // report tables share one border and spacing style.
    TableRenderUtil.printTableStart(writer, "stats", "sortable", "1", "0", "2");
      TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, TIMES_EXECUTED);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, SQL);
        DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth(writer, TOTAL_DURATION_IN_SECONDS, "100px");
        DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth(writer, MIN_DURATION_IN_SECONDS, "100px");
        DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth(writer, MAX_DURATION_IN_SECONDS, "100px");
        DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth(writer, AVERAGE_DURATION_IN_SECONDS, "100px");
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, AFFECTED_ROW_COUNT);
      TableRenderUtil.printTableRowEnd(writer);
    writer.write("\n");

      // fetch profiler data and write all queries to the file
      Map<String, DBSqlRecorderSetInfo> map = _dcs.getDBSqlRecorderSet().getSqlStatementSet();
      // Each key is the SQL text itself, and rows appear in the map's key iteration order.
      for (String query : map.keySet())
      {
        DBSqlRecorderSetInfo info = map.get(query);

      TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseCell(writer, info.getExecutionCount());
        DatabaseHTMLSupport.writeDatabaseCell(writer, query);
        // Durations are formatted to three decimals with String.format, using the JVM default
        // locale for the decimal mark.
        DatabaseHTMLSupport.writeDatabaseCell(writer, String.format("%.3f", info.getDuration()));
        DatabaseHTMLSupport.writeDatabaseCell(writer, String.format("%.3f", info.getMinDuration()));
        DatabaseHTMLSupport.writeDatabaseCell(writer, String.format("%.3f", info.getMaxDuration()));
        // The average is the total duration divided by the execution count, e.g. a total of 1.5
        // over 3 executions prints "0.500".
        DatabaseHTMLSupport.writeDatabaseCell(writer, String.format("%.3f", info.getDuration() / info.getExecutionCount()));
        DatabaseHTMLSupport.writeDatabaseCell(writer, info.getRowCount());
      TableRenderUtil.printTableRowEnd(writer);
    writer.write("\n");
      }
  	TableRenderUtil.printTableEnd(writer);

    writer.write("</body></html>");
    writer.flush();
    writer.close();
  }
  
  private void renderDBCatStats(final String topLevelDir) throws IOException
  {
    initDirectory(topLevelDir);

     // index.html is opened only after initDirectory, since that call deletes the directory and
     // everything in it.
     BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + "index.html"));

    HTMLSupport.writeHTMLHeader(writer, null, DATABASE_CATALOG_STATISTICS_REPORT, true, null);
    
    writer.write("<h2>" + DATABASE_CATALOG_STATISTICS_REPORT + "</h2>");

    // Sections appear in index.html in call order, and each render call that finds a non-zero
    // count writes its child page before writing the link to it.
    renderGeneralInformationTable(writer);

    renderUnanalyzedObjectsTable(writer);

    renderIncrementalObjectsTable(writer);
    
    renderCompleteTableStatisticsTable(writer);
    
    // Writes the recorder set from the snapshot to the profiler file, and its Boolean result
    // decides whether renderDBCatsStatsQueries writes a query page or only a note.
    Boolean profiling = DBStatisticsSupport.getInstance().writeProfilerData(
      _dbCatStatsDir + File.separator + PROFILER_DATA_FILE_NAME, 
      _dcs.getDBSqlRecorderSet());
    
    renderDBCatsStatsQueries(writer, profiling);
    
    // The Oracle preferences section and its subdirectory exist only when the current database
    // type is Oracle.
    if (DBType.getCurrentType().isOracle())
    {
      renderOracleTableStatsPreferences(writer);
    }
    
    renderVersionInformationTable(writer);

    // Every section has written its part by now, so the index page is closed last.
    writer.write("</body></html>\n");
    writer.flush();
    writer.close();
  }

  /**
   * Lists every platform version property as a header and value row, then two rows for the
   * application and platform schema minor versions. Each property key and value is cast to String.
   */
  private void renderVersionInformationTable(BufferedWriter writer) throws IOException
  {
    writer.write("<h4>Version Info</h4>");
    TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

    // Platform Version info
    Object[] versionKeys = Version.getPropertyKeys();
    for (Object versionKey : versionKeys)
    {
      TableRenderUtil.printTableRowStart(writer);

      String key = (String) versionKey;
      String value = (String) Version.getPropertyValue(key);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, key);
      DatabaseHTMLSupport.writeDatabaseCell(writer, value);

      TableRenderUtil.printTableRowEnd(writer);
    }

    // Database Version
    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Application Schema Version");
    DatabaseHTMLSupport.writeDatabaseCell(writer, schemaVersion.getApplicationMinorVersion());
    TableRenderUtil.printTableRowEnd(writer);
    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Platform Schema Version");
    DatabaseHTMLSupport.writeDatabaseCell(writer, schemaVersion.getPlatformMinorVersion());
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableEnd(writer);
  }

  /**
   * Writes three rows for the table categories 1, 2 and 3, which the code labels source, staging
   * and typelist. A row with entries writes its summary page, which in turn writes one page per
   * table, and makes the heading a link. An empty category gets a plain heading, e.g. zero source
   * tables gives "Source Tables Statistics" and "0". The count cell is written in every case.
   */
  private void renderCompleteTableStatisticsTable(BufferedWriter writer) throws IOException
  {
    writer.write("<h4>" + COMPLETE_TABLE_STATISTICS + "</h4>");
    TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

    TableRenderUtil.printTableRowStart(writer);
    // The array is fetched once for the count and again for the summary page when non-empty.
    int numberSourceTables = _dcs.getTableCatalogStatisticsOrderedByName(1).length;
    if (numberSourceTables > 0)
    {
      // The file name base is passed on as the parent page, so each table page's Up link returns
      // to this summary.
      writeTableCatalogStatisticsSummaryPage(_dcs
        .getTableCatalogStatisticsOrderedByName(1), SOURCE_TABLES_STATISTICS_HEADING,
        SOURCE_TABLE_STATISTICS_FILENAME);
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, SOURCE_TABLES_STATISTICS_HEADING,
        SOURCE_TABLE_STATISTICS_FILENAME + ".html");
    }
    else
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, SOURCE_TABLES_STATISTICS_HEADING);
    }
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(numberSourceTables));
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableRowStart(writer);
    int numberStagingTables = _dcs.getTableCatalogStatisticsOrderedByName(2).length;
    if (numberStagingTables > 0)
    {
      writeTableCatalogStatisticsSummaryPage(_dcs
        .getTableCatalogStatisticsOrderedByName(2), STAGING_TABLES_STATISTICS_HEADING,
        STAGING_TABLE_STATISTICS_FILENAME);
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, STAGING_TABLES_STATISTICS_HEADING,
        STAGING_TABLE_STATISTICS_FILENAME + ".html");
    }
    else
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, STAGING_TABLES_STATISTICS_HEADING);
    }
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(numberStagingTables));
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableRowStart(writer);
    int numberTypelistTables = _dcs.getTableCatalogStatisticsOrderedByName(3).length;
    if (numberTypelistTables > 0)
    {
      writeTableCatalogStatisticsSummaryPage(_dcs
        .getTableCatalogStatisticsOrderedByName(3), TYPELIST_TABLES_STATISTICS_HEADING,
        TYPELIST_TABLE_STATISTICS_FILENAME);
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, TYPELIST_TABLES_STATISTICS_HEADING,
        TYPELIST_TABLE_STATISTICS_FILENAME + ".html");
    }
    else
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, TYPELIST_TABLES_STATISTICS_HEADING);
    }
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(numberTypelistTables));
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableEnd(writer);
  }

  /**
   * Same pattern for unanalyzed indexes and histograms: a non-zero count writes the child page and
   * a linked heading, while zero gives a plain heading. The count cell is written in both cases.
   */
  private void renderUnanalyzedObjectsTable(BufferedWriter writer) throws IOException
  {
    writer.write("<h4>Unanalyzed Indexes and Histograms</h4>");
    TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

    TableRenderUtil.printTableRowStart(writer);
    if (_dcs.getUnanalyzedIndexStatistics().length > 0)
    {
      writeUnanalyzedIndexCatalogStatisticsPage(_dcs.getUnanalyzedIndexStatistics());
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, UNANALYZED_INDEXES_HEADING,
        UNANALYZED_INDEXES_FILENAME + ".html");
    }
    else
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, UNANALYZED_INDEXES_HEADING);
    }
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getUnanalyzedIndexStatistics().length));
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableRowStart(writer);
    if (_dcs.getUnanalyzedHistograms().length > 0)
    {
      writeUnanalyzedHistogramCatalogStatisticsPage(_dcs.getUnanalyzedHistograms());
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, UNANALYZED_HISTOGRAMS_HEADING,
        UNANALYZED_HISTOGRAMS_FILENAME + ".html");
    }
    else
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, UNANALYZED_HISTOGRAMS_HEADING);
    }
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getUnanalyzedHistograms().length));
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableEnd(writer);
  }

  /**
   * Fetches the incremental update data from the live database's statistics support rather than
   * from the snapshot. The count shown is the number of per-table entries, not statements. A table
   * with two statements counts once here but gives two rows on the child page.
   */
  private void renderIncrementalObjectsTable(BufferedWriter writer) throws IOException
  {
    writer.write("<h4>Tables to be Updated by Incremental Statistics Run</h4>");
    UpdateTableStatisticsData[] updateDatabaseStatisticsStatements = DatabaseDependencies.getDatabase()
      .getDBStatisticsSupport().getIncrementalUpdateDatabaseStatisticsStatements();
    TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

    TableRenderUtil.printTableRowStart(writer);
    if (updateDatabaseStatisticsStatements.length > 0)
    {
      writeIncrementalStatisticsStatementsPage(updateDatabaseStatisticsStatements);
      DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, INCREMENTAL_STATISTICS_STATEMENTS,
        INCREMENTAL_STATISTICS_STATEMENTS_FILE_NAME + ".html");
    }
    else
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, INCREMENTAL_STATISTICS_STATEMENTS);
    }
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(updateDatabaseStatisticsStatements.length));
    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableEnd(writer);
  }

  private void renderGeneralInformationTable(BufferedWriter writer) throws IOException
  {
    TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, START_TIME);
    // SHORT date and SHORT time in the JVM default locale, reused for start, end and point in
    // time.
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    DatabaseHTMLSupport.writeDatabaseCell(writer, df.format(_dcs.getStartTime()));
    TableRenderUtil.printTableRowEnd(writer);
    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, END_TIME);
    DatabaseHTMLSupport.writeDatabaseCell(writer, df.format(_dcs.getEndTime()));
    TableRenderUtil.printTableRowEnd(writer);
    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, DURATION);
    // Elapsed milliseconds are divided by 1000.0 and rounded up, and Math.ceil yields a double.
    // For example, 1500 ms prints "2.0 seconds".
    DatabaseHTMLSupport.writeDatabaseCell(writer, Math.ceil((_dcs.getEndTime().getTime() - _dcs.getStartTime()
      .getTime()) / 1000.0) + " seconds");
    TableRenderUtil.printTableRowEnd(writer);
    // The show-previous and point-in-time rows are written only when the database supports
    // historical statistics.
    if (DatabaseStatisticsHelper.dbSupportsHistoricalStatistics())
    {
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, SHOW_PREVIOUS_STATISTICS);
      DatabaseHTMLSupport.writeDatabaseCell(writer, Boolean.toString(_dsh.isShowPreviousStatistics()));
      TableRenderUtil.printTableRowEnd(writer);
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, POINT_IN_TIME);
      // A null point in time is shown as "All Previous Statistics" rather than a date.
      DatabaseHTMLSupport.writeDatabaseCell(writer, (_dsh.getPointInTime() == null
        ? ALL_PREVIOUS_STATISTICS
        : df.format(_dsh.getPointInTime())));
      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
  }

  /**
   * Writes unanalyzedindexes.html with one sortable row per index: owning table, index name, key
   * columns with sort direction, and description. The Up link goes back to index.html.
   */
  private void writeUnanalyzedIndexCatalogStatisticsPage(IndexStatistics[] uicss) throws IOException
  {
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator
      + UNANALYZED_INDEXES_FILENAME + ".html"));
    HTMLSupport.writeHTMLHeader(writer, null, UNANALYZED_INDEXES_HEADING, true, null);

    writer.write("<h3>" + UNANALYZED_INDEXES_HEADING + "</h3>");
    writer.write("<a href=\"index.html\">Up</a>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, UNANALYZED_INDEXES_HEADING);
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{TABLE_NAME, INDEX_NAME, KEY_COLUMN_NAMES,
      "Description"});

    for (IndexStatistics uics : uicss)
    {
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseCell(writer, uics.getTable().getName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, uics.getName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, uics.getKeyColumnNamesWithSortDir());
      String description = uics.getDescription();
      // A null or empty description is shown as the literal text "NULL" so the cell is never
      // blank.
      if (description == null || description.length() == 0)
      {
        description = "NULL";
      }
      DatabaseHTMLSupport.writeDatabaseCell(writer, description);
      TableRenderUtil.printTableRowEnd(writer);
    }

    TableRenderUtil.printTableEnd(writer);
    writer.write("</body></html>");
    writer.flush();
    writer.close();
  }

  /**
   * Writes unanalyzedhistograms.html with one row per histogram, showing its table name and
   * histogram name, plus an Up link to index.html.
   */
  private void writeUnanalyzedHistogramCatalogStatisticsPage(Histogram[] uhcss) throws IOException
  {
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator
      + UNANALYZED_HISTOGRAMS_FILENAME + ".html"));
    HTMLSupport.writeHTMLHeader(writer, null, UNANALYZED_HISTOGRAMS_HEADING, true, null);

    writer.write("<h3>" + UNANALYZED_HISTOGRAMS_HEADING + "</h3>");
    writer.write("<a href=\"index.html\">Up</a>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, UNANALYZED_HISTOGRAMS_HEADING);
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{TABLE_NAME, "Histogram Name"});
    for (Histogram uhcs : uhcss)
    {
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseCell(writer, uhcs.getTable().getName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, uhcs.getName());
      TableRenderUtil.printTableRowEnd(writer);
    }

    TableRenderUtil.printTableEnd(writer);
    writer.write("</body></html>");
    writer.flush();
    writer.close();
  }

  /**
   * Writes one row per statement rather than per table, repeating the table name on each of a
   * table's rows.
   */
  private void writeIncrementalStatisticsStatementsPage(UpdateTableStatisticsData[] updateDatabaseStatisticsStatements)
    throws IOException
  {
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator
      + INCREMENTAL_STATISTICS_STATEMENTS_FILE_NAME + ".html"));
    HTMLSupport.writeHTMLHeader(writer, null, INCREMENTAL_STATISTICS_STATEMENTS, true, null);

    writer.write("<h3>" + INCREMENTAL_STATISTICS_STATEMENTS + "</h3>");
    writer.write("<a href=\"index.html\">Up</a>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, INCREMENTAL_STATISTICS_STATEMENTS);
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{TABLE_NAME, "Update Statistics Statements"});

    for (UpdateTableStatisticsData updateTableStatisticsData : updateDatabaseStatisticsStatements)
    {
      for (String statisticsUpdateStatement : updateTableStatisticsData.getStatisticsUpdateStatements())
      {
        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseCell(writer, updateTableStatisticsData.getTableName());
        DatabaseHTMLSupport.writeDatabaseCell(writer, statisticsUpdateStatement);
        TableRenderUtil.printTableRowEnd(writer);
      }
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("</body></html>");
    writer.flush();
    writer.close();
  }

  /**
   * Writes the category summary page. Its header is "Table Name" followed by the cell names of the
   * first entry, so every entry is expected to report the same cell names. For each entry it first
   * writes that table's own page and then a row whose first cell links to it.
   */
  private void writeTableCatalogStatisticsSummaryPage(TableStatistics[] tccs, String heading, String filename)
    throws IOException
  {
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + filename
      + ".html"));
    HTMLSupport.writeHTMLHeader(writer, null, heading, true, null);

    writer.write("<h3>" + heading + "</h3>");
    writer.write("<a href=\"index.html\">Up</a>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);
    List<String> cellNameList = new ArrayList<String>();
    cellNameList.add(TABLE_NAME);
    // Guards the first-entry lookup; with an empty array the header has only the "Table Name"
    // column.
    if (tccs.length > 0)
    {
      cellNameList.addAll(tccs[0].getSpecificCellNames());
    }
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cellNameList.toArray(new String[cellNameList.size()]));

    for (TableStatistics tcc : tccs)
    {
      // The summary file base becomes the table page's parent, and the returned encoded file name
      // is the link target.
      String tablePage = writeTableCatalogStatisticsPage(tcc, filename, null);

      TableRenderUtil.printTableRowStart(writer);
      TableRenderUtil.printTableCellWithLink(writer, null, null, tablePage, tcc.getTable().getName());

      String[] specificCellContents = tcc.getSpecificCellContents();
      for (String specificCellContent : specificCellContents)
      {
        DatabaseHTMLSupport.writeDatabaseCell(writer, specificCellContent);
      }

      TableRenderUtil.printTableRowEnd(writer);
    }
    writer.write("</body></html>");
    writer.flush();
    writer.close();
  }

  /**
   * Writes one table's page and returns its file name, the table name plus ".html" after
   * FileUtil.encodeFileName. The page holds, in order: one row of table statistics, partitions,
   * additional table statistics, indexes with their partition sections, and histograms with their
   * step tables. Sections with no data are skipped by the writers they call.
   */
  public String writeTableCatalogStatisticsPage(TableStatistics tcc, final String parentPage, final String description) throws IOException
  {
    String tableName = tcc.getTable().getName();
    String encodedFileName = FileUtil.encodeFileName(tableName + ".html");

    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator
      + encodedFileName));
    
    String title = tableName + CATALOG_STATISTICS;
    // Inline CSS shrinks header, cell and link text to 75% for these wide tables.
    HTMLSupport.writeHTMLHeader(writer, "th {width: 10; font-size: 75%}\ntd {font-size: 75%}\na {font-size: 75%}", title, true, null);
    writer.write("<h2>" + title + "</h2>");    
    
    // Callers pass a base name, and ".html" is appended here.
    writer.write("<a href=\"" + parentPage + ".html\">Up</a>");
    
    // table statistics
    writer.write("<h1><a name=\"" + tableName +"\">" + tableName + " TableCatStats" + "</h1>");

      // The table statistics section has a header row from the table's cell names and a single
      // data row of its cell contents.
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, tableName);
    	List<String> cellNameList = new ArrayList<String>();
    	cellNameList.addAll(tcc.getSpecificCellNames());
    	DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cellNameList.toArray(new String[cellNameList.size()]));
        TableRenderUtil.printTableRowStart(writer);
        String[] specificCellContents = tcc.getSpecificCellContents();
        for (String specificCellContent : specificCellContents)
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, specificCellContent);
        }
        TableRenderUtil.printTableRowEnd(writer);
      TableRenderUtil.printTableEnd(writer);

    // table partition statistics
    writeTablePartitionCatalogStatisticsHTMLTable(tcc.getPartitionStatistics(), writer, tableName + " Table Partition Statistics");

    // additional table statistics
    writeTableCatalogStatisticsHTMLTable(tcc.getAdditionalTableStatistics(), false, writer, tableName + " Additional " + "TableCatStats");

    // indexes
    writeIndexCatalogStatisticsHTMLTable(tcc.getOrderedIndexStatistics(), writer, tableName + " IndexCatStats");

    // histograms (with steps)
    writeHistogramCatalogStatisticsHTMLTable(tcc.getOrderedHistograms(), false, true, writer, tableName + " " + "HistCatStats");

    writer.write("</body></html>");

    writer.flush();
    writer.close();

    return encodedFileName;
  }

  /**
   * Returns null before initDirectory has run; afterwards it is the absolute report directory
   * path.
   */
  public String getDbCatStatsDir()
  {
    return _dbCatStatsDir;
  }

  /**
   * Writes nothing for an empty list. Otherwise it writes an anchored heading and one row per
   * partition, with columns taken from the first partition's cell names.
   */
  private void writeTablePartitionCatalogStatisticsHTMLTable(List<TablePartitionStatistics> partStats, Writer writer, final String heading) throws IOException
  {
    if( partStats.size() > 0 )
    {
      writer.write("<h1><a name=\""+heading+"\">" + heading+"</h1>");
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);
      List<String> cellNameList = new ArrayList<String>();
      cellNameList.addAll(partStats.get(0).getSpecificCellNames());
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cellNameList.toArray(new String[cellNameList.size()]));
      for (TablePartitionStatistics partStat : partStats)
      {
        TableRenderUtil.printTableRowStart(writer);
        String[] specificCellContents = partStat.getSpecificCellContents();
        for (String specificCellContent : specificCellContents)
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, specificCellContent);
        }
        TableRenderUtil.printTableRowEnd(writer);
      }
      TableRenderUtil.printTableEnd(writer);
    }
  }

  /**
   * Writes nothing for an empty array. printTableNames adds a leading table name column to both
   * the header and every row, and the other columns come from the first entry's cell names.
   */
  private void writeTableCatalogStatisticsHTMLTable(TableStatistics[] tcss, boolean printTableNames, Writer writer, final String heading) throws IOException
  {
    if (tcss.length > 0)
    {
      writer.write("<h1><a name=\""+heading+"\">" + heading+"</h1>");
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);
      List<String> cellNameList = new ArrayList<String>();
      if (printTableNames)
      {
        cellNameList.add(DBStatisticsPageWriter.TABLE_NAME);
      }
      if (tcss.length > 0)
      {
        cellNameList.addAll(tcss[0].getSpecificCellNames());
      }
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cellNameList.toArray(new String[cellNameList.size()]));
      for (TableStatistics tcs : tcss)
      {
        TableRenderUtil.printTableRowStart(writer);
        if (printTableNames)
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, tcs.getTable().getName());
        }
        String[] specificCellContents = tcs.getSpecificCellContents();
        for (String specificCellContent : specificCellContents)
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, specificCellContent);
        }
        TableRenderUtil.printTableRowEnd(writer);
      }
      TableRenderUtil.printTableEnd(writer);
    }
  }

  /**
   * Writes the index section: fixed name, key column and unique columns, then the first index's
   * attribute names, plus a density column when the first index has density data. After the table
   * it writes a partition section for each index that has partitions, so the in-row links have
   * targets.
   */
  private void writeIndexCatalogStatisticsHTMLTable(IndexStatistics[] icss, Writer writer, final String heading) throws IOException
  {
    if (icss.length > 0)
    {
      writer.write("<h1><a name=\""+heading+"\">" + heading + "</h1>");
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);
      TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, INDEX_NAME);
        DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth(writer, KEY_COLUMN_NAMES, "200");
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, UNIQUE);
        for (String s : icss[0].getAttributeNames())
        {
          DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, s);
        }
        // show the DensityForColumns column header only if we need to render the associated column
        if (icss.length > 0 && icss[0].getDensityStatistics().length > 0 )
        {
          DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, ALL_DENSITY_FOR_COLUMNS);
        }
      TableRenderUtil.printTableRowEnd(writer);

      for (IndexStatistics ics : icss)
      {
        TableRenderUtil.printTableRowStart(writer);
        String[] attributeValues = ics.getAttributeValues();

        List<IndexStatistics> indexPartitionStatistics = ics.getIndexPartitionStatistics();
        // If this index has partition info, tag the index name with a link to the detailed partition stats for this index.
        if (indexPartitionStatistics != null && indexPartitionStatistics.size() > 0)
        {
          // "#index" plus the index name matches the anchor writePartitionCatalogStatistics builds
          // from linkName "index".
          DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, ics.getName(), "#index" + ics.getName(), null);
        }
        else
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, ics.getName());
        }
        DatabaseHTMLSupport.writeDatabaseCell(writer, ics.getKeyColumnNamesWithSortDir().toString());
        DatabaseHTMLSupport.writeDatabaseCell(writer, ics.isUnique());
        for (String s : attributeValues)
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, s);
        }
        if (ics.getDensityStatistics().length > 0)
        {
          // The density data becomes a nested table inside this cell, with column names from the
          // first density step and one row per step.
          TableRenderUtil.printTableCellStart(writer);
            TablePrinter innerTable = new TablePrinter("All Density For Columns").withoutHeader().usingWidth(100);
            StepStatistics[] dss = ics.getDensityStatistics();
            String[] attributeNames = dss[0].getAttributeNames();
            innerTable.addColumn(attributeNames);
            for (int j = 0; j < dss.length; j++)
            {
              StepStatistics ds = dss[j];
              innerTable.addCells(j, ds.getAttributeValues());
            }
            innerTable.print(writer);
          TableRenderUtil.printTableCellEnd(writer);
        }
        else
        {
          TableRenderUtil.printEmptyTableCell(writer);
        }
        TableRenderUtil.printTableRowEnd(writer);
      }

      TableRenderUtil.printTableEnd(writer);
      for (IndexStatistics ics : icss)
      {
        List<IndexStatistics> indexPartitionStatistics = ics.getIndexPartitionStatistics();
        // If this index has partition info, write an HTML table containing the detailed partition info.
        if (indexPartitionStatistics != null && indexPartitionStatistics.size() > 0)
        {
          // heading is passed as the return link, so the partition section's Return link jumps
          // back to this section's anchor.
          writePartitionCatalogStatistics("index", ics, indexPartitionStatistics, writer, heading);
        }
      }
    }
  }

  /**
   * Writes the histogram section with optional table name column, name, the first histogram's
   * attributes and a density column. When printSteps is set, names of histograms with steps link
   * to step tables written after the main table.
   */
  private void writeHistogramCatalogStatisticsHTMLTable(Histogram[] hcss, boolean printTableNames, boolean printSteps, Writer writer, final String heading) throws IOException
  {
    if (hcss.length > 0)
    {
      // Attribute names come from the first histogram and also bound the per-row value loop below.
      String[] attributeNames = hcss[0].getAttributeNames();
      writer.write("<h1><a name=\""+heading+"\">" + heading+"</h1>");
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);
      TableRenderUtil.printTableRowStart(writer);
      if(printTableNames)
      {
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, TABLE_NAME);
      }
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Histogram Name");
      for (String attributeName : attributeNames)
      {
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, attributeName);
      }
      if (hcss.length > 0 && hcss[0].getDensityStatistics().length > 0)
      {
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, ALL_DENSITY_FOR_COLUMNS);
      }
      TableRenderUtil.printTableRowEnd(writer);

      for (Histogram hcs : hcss)
      {
        TableRenderUtil.printTableRowStart(writer);
        Object[] attributeValues = hcs.getAttributeValues();
        if(printTableNames)
        {
          // With table names on, the name cell is written as a header cell in each row.
          DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, hcs.getTable().getName());
        }
        if (printSteps && hcs.getStepStatistics().length > 0)
        {
          // "#histogram" plus the name matches the anchor writeStepCatalogStatistics builds from
          // stepType "histogram".
          TableRenderUtil.printTableCellWithLink(writer, null, null, "#histogram"+hcs.getName(), hcs.getName());
        }
        else
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, hcs.getName());
        }
        // The loop bound is the first histogram's attribute count, so each histogram must have at
        // least that many values.
        for (int colCtr = 0; colCtr < attributeNames.length; colCtr++)
        {
          DatabaseHTMLSupport.writeDatabaseCell(writer, attributeValues[colCtr]);
        }
        if (hcs.getDensityStatistics().length > 0)
        {
          TableRenderUtil.printTableCellStart(writer);
            TablePrinter innerTable = new TablePrinter("All Density For Columns").withoutHeader().usingWidth(100);
            StepStatistics[] dss = hcs.getDensityStatistics();
            String[] attributeNames2 = dss[0].getAttributeNames();
            innerTable.addColumn(attributeNames2);
            for (int j = 0; j < dss.length; j++)
            {
              StepStatistics ds = dss[j];
              innerTable.addCells(j, ds.getAttributeValues());
            }
            innerTable.print(writer);
          TableRenderUtil.printTableCellEnd(writer);
        }
        else
        {
          TableRenderUtil.printEmptyTableCell(writer);
        }
        TableRenderUtil.printTableRowEnd(writer);
      }
      TableRenderUtil.printTableEnd(writer);
      if (printSteps)
      {
        for (Histogram hcs : hcss)
        {
          StepStatistics[] scs = hcs.getStepStatistics();
          if (scs.length > 0)
          {
            // Only histograms with steps get a step section, which keeps the links written above
            // consistent with their targets.
            writeStepCatalogStatistics("histogram", hcs, scs, writer, heading);
          }
        }
      }
    }
  }

  /**
   * Writes an h5 named anchor of stepType plus the object name, then a table of all steps, then a
   * Return link to the given section heading. Column names come from the first step, so scss must
   * be non-empty; the histogram writer only calls it then.
   */
  private void writeStepCatalogStatistics(String stepType, CatalogSubStatistics css, StepStatistics[] scss, Writer writer, String returnLink) throws IOException
  {
    LinkPrinter link = new LinkPrinter(stepType + css.getName(), "").asName().withTag("h5");
    link.print(writer);
    // When previous statistics are shown, the title also carries the first attribute value of the
    // parent object in parentheses.
    TablePrinter table = new TablePrinter("Steps for " + stepType + " " + css.getName()
      + (_dsh.isShowPreviousStatistics() ? " ("+css.getAttributeValues()[0]+") " : " "));
    String[] attributeNames = scss[0].getAttributeNames(); 
    table.addColumn(attributeNames);
    for (int rowCtr = 0; rowCtr < scss.length; rowCtr++)
    {
      StepStatistics hcs = scss[rowCtr];
      table.addCells(rowCtr, hcs.getAttributeValues());
    }
    table.print(writer);
    link = new LinkPrinter("#" + returnLink, "Return");
    link.print(writer);
  }

  /**
   * Similar to writeStepCatalogStatistics, only for index partition statistics. 
   */
  private void writePartitionCatalogStatistics(String linkName, IndexStatistics indexStatistics, List<IndexStatistics> indexPartitionStats, Writer writer, String returnLink) throws IOException
  {
    // The anchor name is linkName plus the index name; with "index" this matches the links in the
    // index table. The caller only passes a non-empty list, which the get(0) below needs.
    LinkPrinter link = new LinkPrinter(linkName + indexStatistics.getName(), "").asName().withTag("h5");
    link.print(writer);
    TablePrinter table = new TablePrinter("Partition statistics for " + linkName + " " + indexStatistics.getName() + " ");
    table.addColumn(indexPartitionStats.get(0).getAttributeNames());
    for (int rowCtr = 0; rowCtr < indexPartitionStats.size(); rowCtr++)
    {
      table.addCells(rowCtr, indexPartitionStats.get(rowCtr).getAttributeValues());
    }
    table.print(writer);
    link = new LinkPrinter("#" + returnLink, "Return");
    link.print(writer);
  }

  /**
   * Copies the table sorting script into the report directory and turns a TIoException into a
   * DBException carrying the failing path and message.
   */
  private void copyJsFileToTarget(String targetDirectory)
  {
    try
    {
      SortTableJavaScriptUtil.copyJsFileToTarget(targetDirectory);
    }
    catch (TIoException e)
    {
      throw new DBException(PLDisplayKeys.Java_Database_UnableToWriteToFile, e.getPath().toPathString(), e.getMessage());
    }
  }

  /**
   * Deletes an existing directory first, so files from an earlier report under the same name never
   * end up in a new zip.
   */
  private void createDirectory(String targetDirectory)
  {
    File rootDirectory = new File(targetDirectory);
    if (rootDirectory.exists())
    {
      FileUtil.deleteDirectoryRecursively(rootDirectory);
    }
    rootDirectory.mkdirs();
  }
  
  /**
   * Adds the Oracle preferences heading and a link to its subdirectory's index.html. It then has
   * the preferences printer build its own report and unzips that report into the subdirectory, so
   * the link target exists once rendering finishes.
   */
  private void renderOracleTableStatsPreferences(final BufferedWriter writer) throws IOException
  {
    String pathname = _dbCatStatsDir + File.separator + ORACLE_TABLE_STATS_PREFERENCES_DIR;
    writer.write("<h4>" + ORACLE_TABLE_STATISTICS_PREFERENCES + "</h4>\n");
    writer.write("<a href=\"");
    writer.write(ORACLE_TABLE_STATS_PREFERENCES_DIR);
    writer.write("/index.html");
    writer.write("\">" + ORACLE_TABLE_STATISTICS_PREFERENCES + "</a><br>\n");
    
    OracleTableStatsPreferencesPagePrinter printer = new OracleTableStatsPreferencesPagePrinter(new OracleTableStatsPreferencesUIHelper());
    printer.print();
    
    // unzip the contents to the final directory
    ZipUtil.unzip(printer.getReport(), new File(pathname));
  }
}
