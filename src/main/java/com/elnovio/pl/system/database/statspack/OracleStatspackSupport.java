/*
 * downloadStatspackInfo runs the whole flow. It recreates a fixed temp directory, copies the
 * table-sorting script into it, and runs four PERFSTAT queries whose rows writeTable renders as
 * HTML files. It then zips the directory and deletes it. Every query goes through read, which
 * turns a DictionaryQueryBuilder into a prepared statement and reads it with the expected column
 * types. deleteStatspackInfo finds its targets through the same genTargetDirectory and
 * genZipFilePath formulas, so those must stay in step.
 */
package com.elnovio.pl.system.database.statspack;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.database.DatabaseSnapshotInfo;
import gw.datatype.GWJdbcType;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import net.sf.cotta.TIoException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Collects Oracle Statspack data for a snapshot interval of the instance named by the SID. Statspack
 * keeps its snapshots in the PERFSTAT schema; the values there are cumulative, so each report shows
 * the end snapshot minus the begin snapshot. The output is HTML files written into a temp directory
 * that is zipped and then deleted.
 */
public class OracleStatspackSupport implements DBStatspackSupport {

  /**
   * Prefix for every Statspack table. The trailing dot lets it be joined directly to a table name,
   * giving for example PERFSTAT.STATS$SNAPSHOT.
   */
  private static final String SCHEMA = "PERFSTAT.";

  /**
   * Row cap for the top SQL report. It is bound into the ROWNUM filter and also shown in the
   * report title.
   */
  private static final int MAX_ROWS_FOR_TOP_SQL = 100;

  /**
   * Compared case-insensitively to the instance name in the Statspack instance history.
   */
  private String _sid;

  /**
   * Stored as given. getAvailableSnapshots calls toLowerCase on it, so it must not be null by
   * then.
   */
  public OracleStatspackSupport(String sid) {
    _sid = sid;
  }

  @Override
  public boolean supportsStatspack() {
    return true;
  }

  /**
   * Get the list of Statspack snapshots of this instance, newest startup first, then newest
   * snapshot first. Returns null when the PERFSTAT tables cannot be read (Statspack not set up).
   */
  @Override
  public DatabaseSnapshotInfo[] getAvailableSnapshots() {
    // Stays null when the query throws a DBException, because the array assignment below is never
    // reached.
    DatabaseSnapshotInfo[] snapshots = null;
    try {
      DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
      // The instance match is case-insensitive on both sides: the column is lowered in SQL and the
      // bound SID is lowered in Java. The EXISTS also requires the same dbid, instance number and
      // startup time, so snapshots of other databases or instances in the same schema are left
      // out.
      queryBuilder.append("SELECT s.snap_id, s.snap_time, s.ucomment, s.startup_time" +
                      " FROM " + SCHEMA + "STATS$SNAPSHOT s" +
                      " WHERE EXISTS" +
                      " (SELECT * FROM " + SCHEMA + "STATS$DATABASE_INSTANCE d WHERE s.dbid = d.dbid AND s.instance_number = d.instance_number AND s.startup_time = d.startup_time AND LOWER(d.instance_name) = ")
              .appendAsBindVariable(_sid.toLowerCase())
              .append(") order by s.startup_time desc, s.snap_time desc");
      // The type array fixes the column count and the Java types read. The casts below expect
      // INTEGER to arrive as Integer and TIMESTAMP as Date.
      List<Object[]> rows = read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP}, queryBuilder);
      snapshots = new DatabaseSnapshotInfo[rows.size()];
      for (int ctr = 0; ctr < snapshots.length; ctr++) {
        Object[] row = rows.get(ctr);
        // Statspack records one time per snapshot, so there is no begin interval time.
        snapshots[ctr] = new DatabaseSnapshotInfo((Integer) row[0], null, (Date) row[1], (String) row[2], (Date) row[3], true);
      }
    } catch (DBException e) {
      // Do Nothing
    }
    return snapshots;
  }

  @Override
  public File downloadStatspackInfo(int beginSnap, int endSnap) {
    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("downloadStatspackInfo");
    // The directory path is the same for every interval, so a new download replaces the output of
    // the previous one.
    String targetDirectory = genTargetDirectory();
    // Removes any leftover directory and throws a DBException if the new one cannot be made.
    createDirectory(targetDirectory);
    try {
      // The HTML tables use class "sortable", which this copied script makes sortable in the
      // browser. A copy failure is rethrown as a DBException naming the path.
      SortTableJavaScriptUtil.copyJsFileToTarget(targetDirectory);
    } catch (TIoException e) {
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), e.getPath().toPathString(), e.getMessage());
    }
    // Each writer runs its own query and writes one file. A DBException from any of them ends the
    // download before zipping, and the directory stays until the next download or
    // deleteStatspackInfo.
    writeSnapshots(targetDirectory, beginSnap, endSnap);
    writeSystemStatistics(targetDirectory, beginSnap, endSnap);
    writeWaitEvents(targetDirectory, beginSnap, endSnap);
    writeTopSQL(targetDirectory, beginSnap, endSnap);

    String zipFile = genZipFilePath(beginSnap, endSnap);
    // The zip is written into the temp directory itself, next to the target directory and not
    // inside it, so deleting the target directory below leaves the zip.
    ZipUtil.zipDirectory(targetDirectory, zipFile, true);
    File f = new File(zipFile);
    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("File " + zipFile + " exists? " + f.exists());
    // Only the zip survives. The caller gets that file and can remove it later with
    // deleteStatspackInfo, using the same snapshot ids.
    FileUtil.deleteDirectoryRecursively(new File(targetDirectory));
    return f;
  }

  @Override
  public void deleteStatspackInfo(int beginSnap, int endSnap) {
    // The target directory is the same for every interval; the snapshot ids only build the zip path.
    FileUtil.deleteDirectoryRecursively(new File(genTargetDirectory()));
    // Found only if the same begin and end ids are given as for the download. The boolean from
    // delete is not checked, so a missing file passes silently.
    File file = new File(genZipFilePath(beginSnap, endSnap));
    file.delete();
  }

  private void writeSnapshots(String targetDirectory, int beginSnap, int endSnap) {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // Lists only the two boundary snapshots, ordered by id. An id that does not exist just gives
    // no row.
    queryBuilder.append("SELECT s.snap_id, s.snap_time, s.startup_time, s.snap_level, s.ucomment" +
                    " FROM " + SCHEMA + "STATS$SNAPSHOT s WHERE s.snap_id IN (")
            .appendAsBindVariable(beginSnap)
            .append(", ")
            .appendAsBindVariable(endSnap)
            .append(") order by s.snap_id");
    writeTable(targetDirectory, "snapshots.html", "Statspack snapshots " + beginSnap + " to " + endSnap,
            new String[]{"Snap Id", "Snap Time", "Startup Time", "Snap Level", "Comment"},
            new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.INTEGER, GWJdbcType.VARCHAR},
            queryBuilder);
  }

  private void writeSystemStatistics(String targetDirectory, int beginSnap, int endSnap) {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // The values are cumulative, so end minus begin is the amount for the interval; for example,
    // begin 1200 and end 1500 shows 300. The inner join drops statistics missing from either
    // snapshot, and the > 0 filter drops those that did not change.
    queryBuilder.append("SELECT e.name, e.value - b.value" +
                    " FROM " + SCHEMA + "STATS$SYSSTAT b, " + SCHEMA + "STATS$SYSSTAT e" +
                    " WHERE b.snap_id = ")
            .appendAsBindVariable(beginSnap)
            .append(" AND e.snap_id = ")
            .appendAsBindVariable(endSnap)
            .append(" AND b.dbid = e.dbid AND b.instance_number = e.instance_number AND b.statistic# = e.statistic#" +
                    " AND e.value - b.value > 0 order by e.name");
    writeTable(targetDirectory, "systemStatistics.html", "System statistics from snapshot " + beginSnap + " to " + endSnap,
            new String[]{"Statistic", "Total"},
            new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.DECIMAL},
            queryBuilder);
  }

  private void writeWaitEvents(String targetDirectory, int beginSnap, int endSnap) {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // The begin side is a LEFT OUTER JOIN with NVL, so an event first recorded after the begin
    // snapshot counts from 0. The begin snap id sits in the ON clause rather than the WHERE, which
    // keeps the join outer. Microseconds divided by 1000 give milliseconds, and order by 4 puts
    // the longest waits first.
    queryBuilder.append("SELECT e.event, e.total_waits - NVL(b.total_waits, 0), e.total_timeouts - NVL(b.total_timeouts, 0)," +
                    " (e.time_waited_micro - NVL(b.time_waited_micro, 0)) / 1000" +
                    " FROM " + SCHEMA + "STATS$SYSTEM_EVENT e LEFT OUTER JOIN " + SCHEMA + "STATS$SYSTEM_EVENT b" +
                    " ON b.snap_id = ")
            .appendAsBindVariable(beginSnap)
            .append(" AND b.dbid = e.dbid AND b.instance_number = e.instance_number AND b.event = e.event" +
                    " WHERE e.snap_id = ")
            .appendAsBindVariable(endSnap)
            .append(" AND e.total_waits - NVL(b.total_waits, 0) > 0 order by 4 desc");
    writeTable(targetDirectory, "waitEvents.html", "Wait events from snapshot " + beginSnap + " to " + endSnap,
            new String[]{"Event", "Waits", "Timeouts", "Time Waited (ms)"},
            new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL},
            queryBuilder);
  }

  private void writeTopSQL(String targetDirectory, int beginSnap, int endSnap) {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // Uses the same outer join pattern as the wait events, matching statements on hash_value and
    // text_subset. The sort by column 7, elapsed ms, happens in the inner select, and ROWNUM
    // filters its already sorted rows. For example, if 250 statements ran in the interval, the 100
    // with the largest elapsed time are kept.
    queryBuilder.append("SELECT * FROM (SELECT e.hash_value, e.executions - NVL(b.executions, 0), e.buffer_gets - NVL(b.buffer_gets, 0)," +
                    " e.disk_reads - NVL(b.disk_reads, 0), e.rows_processed - NVL(b.rows_processed, 0)," +
                    " (e.cpu_time - NVL(b.cpu_time, 0)) / 1000, (e.elapsed_time - NVL(b.elapsed_time, 0)) / 1000, e.sql_text" +
                    " FROM " + SCHEMA + "STATS$SQL_SUMMARY e LEFT OUTER JOIN " + SCHEMA + "STATS$SQL_SUMMARY b" +
                    " ON b.snap_id = ")
            .appendAsBindVariable(beginSnap)
            .append(" AND b.dbid = e.dbid AND b.instance_number = e.instance_number AND b.hash_value = e.hash_value AND b.text_subset = e.text_subset" +
                    " WHERE e.snap_id = ")
            .appendAsBindVariable(endSnap)
            .append(" AND e.executions - NVL(b.executions, 0) > 0 order by 7 desc) WHERE ROWNUM <= ")
            .appendAsBindVariable(MAX_ROWS_FOR_TOP_SQL);
    writeTable(targetDirectory, "topSQL.html", "Top " + MAX_ROWS_FOR_TOP_SQL + " queries by elapsed time from snapshot " + beginSnap + " to " + endSnap,
            new String[]{"Hash Value", "Executions", "Buffer Gets", "Disk Reads", "Rows Processed", "CPU Time (ms)", "Elapsed Time (ms)", "SQL Text"},
            new GWJdbcType[]{GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                    GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR},
            queryBuilder);
  }

  /**
   * Runs the query and writes its rows as a sortable HTML table into the named file.
   */
  private void writeTable(String targetDirectory, String fileName, String title, String[] headers, GWJdbcType[] types, DictionaryQueryBuilder queryBuilder) {
    // The query runs before the file is opened, so a failing query creates no file.
    List<Object[]> rows = read(types, queryBuilder);
    String path = targetDirectory + File.separator + fileName;
    try {
      // An IOException from opening or writing is rethrown below as a DBException naming the file
      // path.
      CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(path)));
      try {
        HTMLSupport.writeHTMLHeader(outputFileWriter, null, title, true, null);
        outputFileWriter.println("<h2>" + title + "</h2>");
        outputFileWriter.println("<table class=\"sortable\" border=\"5\"><tr>");
        for (String header : headers) {
          outputFileWriter.print("<th>" + header + "</th>");
        }
        outputFileWriter.println("</tr>");
        for (Object[] row : rows) {
          outputFileWriter.print("<tr>");
          for (Object o : row) {
            // Cells holding a Number are right-aligned; all other cells use the default alignment.
            outputFileWriter.print(o instanceof Number ? "<td align=\"right\">" : "<td>");
            // Values are HTML-escaped because SQL text and comments can contain <, > or &. A null
            // cell is shown as the text <NULL>.
            outputFileWriter.print(o != null ? StringEscapeUtils.escapeHtml4(o.toString()) : "&lt;NULL&gt;");
            outputFileWriter.print("</td>");
          }
          outputFileWriter.println("</tr>");
        }
        outputFileWriter.println("</table>");
        HTMLSupport.writeHTMLFooter(outputFileWriter);
      } finally {
        // Flushing and closing in finally releases the file even when a write throws.
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    } catch (IOException e) {
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), path, e.getMessage());
    }
  }

  /**
   * Values added with appendAsBindVariable are bound as parameters of the prepared statement
   * rather than written into the SQL text.
   */
  private List<Object[]> read(GWJdbcType[] types, DictionaryQueryBuilder queryBuilder) {
    return DatabaseDependencies.getDatabaseAccessor().read(types, queryBuilder.buildPreparedSelectStatementHandler());
  }

  private void createDirectory(String targetDirectory) {
    File rootDirectory = new File(targetDirectory);
    // Output of an earlier run is removed, so it does not mix with this one.
    if (rootDirectory.exists()) {
      FileUtil.deleteDirectoryRecursively(rootDirectory);
    }
    // mkdirs also creates any missing parent directories. A false result stops the download with a
    // DBException naming the absolute path.
    if (!rootDirectory.mkdirs()) {
      throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), rootDirectory.getAbsolutePath());
    }
  }

  /**
   * Does not depend on the snapshot ids, unlike genZipFilePath.
   */
  private String genTargetDirectory() {
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + "StatspackInfo";
  }

  /**
   * For snapshots 100 to 110 this is <tempdir>/StatspackInfoFrom100To110.zip. deleteStatspackInfo
   * relies on the same formula to find the file.
   */
  private String genZipFilePath(int beginSnap, int endSnap) {
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator
            + "StatspackInfoFrom" + Integer.toString(beginSnap) + "To" + Integer.toString(endSnap) + ".zip";
  }
}
