/*
 * Gathers ASH rows for one SQL ID and writes them out as HTML tables when closed. As rows arrive,
 * they are sorted into three in-memory lists. One holds rows of any module whose sample time falls
 * inside the query's longest execution from its histogram. One holds every row of our module with
 * this SQL ID, and the last splits those same rows by sql_exec_id, but only for exec IDs known
 * when the listener was built. close then writes one file per known exec ID, a concurrent-events
 * file when a histogram exists, and an all-events file.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRInfoPrinter;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregatedASHEventListenerBySQLIDAndSQLExecID extends ASHEventListenerBase {
  private final AWRContext _context;
  private final OracleQuery _oracleQuery;
  private final OracleCommonInstrumentationSupport _ocis;
  private final List<String[]> _concurrentRows = new ArrayList<>();
  /**
   * Its keys are fixed by the constructor, so rows carrying an exec ID not seeded there are
   * dropped from the per-execution files.
   */
  private final Map<String, List<String[]>> _eventsBySqlExecID = new HashMap<>();
  private final List<String[]> _allEventsForQuery = new ArrayList<>();

  public AggregatedASHEventListenerBySQLIDAndSQLExecID(AWRContext context, OracleInstance oracleInstance, OracleQuery oracleQuery, OracleCommonInstrumentationSupport ocis) {
    super(oracleInstance);
    _context = context;
    _oracleQuery = oracleQuery;
    _ocis = ocis;
    // Each summary's exec ID gets an empty list up front, so a file is written for it even if no
    // rows match. Duplicate exec IDs share one list.
    for (ASHQueryExecutionSampleSummary summary : oracleQuery.getAshQueryExecutionSampleSummaries()) {
      _eventsBySqlExecID.put(summary.getSqlExecId(), new ArrayList<>());
    }
  }

  @Override
  public void processRow(String[] row) {
    String instanceID = row[_instanceIndex];
    if (instanceID != null && instanceID.equals(_instanceIDString)) {
      String sampleTimeString = row[_sampleTimeIndex];
      // The sample time must be in JDBC timestamp escape form such as 2020-01-31 10:00:05.123;
      // otherwise Timestamp.valueOf throws IllegalArgumentException.
      Date sampleTime = Timestamp.valueOf(sampleTimeString);
      ASHQueryExecutionHistogram ashHistogram = _oracleQuery.getAshHistogram();
      if (sampleTime != null && ashHistogram != null) {
        // Both ends are inclusive. For an interval from 10:00:00 to 10:00:05, a sample at exactly
        // 10:00:05 is kept.
        if (ashHistogram.getMaxStartTime().compareTo(sampleTime) <= 0 &&
            ashHistogram.getMaxEndTime().compareTo(sampleTime) >= 0) {
          // Concurrent rows are not filtered by module or SQL ID, so they show everything the
          // instance sampled in that window.
          _concurrentRows.add(row);
        }
      }
      String module = row[_moduleIndex];
      if (module != null && module.equals(_oracleInstance.getOurModule().getName())) {
        String sqlid = row[_sqlidIndex];
        if (sqlid != null && _oracleQuery.getSQLID().equals(sqlid)) {
          // Added before the exec ID checks, so rows with no exec ID or an unseeded one still
          // reach the all-events file.
          _allEventsForQuery.add(row);
          String sqlExecID = row[_sqlExecIDIndex];
          if (sqlExecID == null) {
            return;
          }

          List<String[]> rows = _eventsBySqlExecID.get(sqlExecID);
          if (rows == null) {
            return;
          }
          rows.add(row);
        }
      }
    }
  }

  @Override
  public void close() throws IOException {
    // Ends with a separator so file names can be appended directly.
    String directoryName = _context.getTargetDirectory() + File.separator + _oracleInstance.getQueryDirectory() + File.separator;
    for (Map.Entry<String, List<String[]>> entry : _eventsBySqlExecID.entrySet()) {
      String sqlExecID = entry.getKey();

      // For example, SQL ID abc and exec ID 16777216 give queryabc_16777216.html.
      String fileName = "query" + _oracleQuery.getSQLID() + "_" + sqlExecID + ".html";
      String title = "ASH Events for SQL_ID: " + _oracleQuery.getSQLID() + ", sql_exec_id: " + sqlExecID;
      writeEventsToFile(directoryName, fileName, title, entry.getValue());
    }
    String fileName = "query" + _oracleQuery.getSQLID() + "_concurrent_ASH_events.html";
    ASHQueryExecutionHistogram ashHistogram = _oracleQuery.getAshHistogram();
    if (ashHistogram != null) {
      String title = "All concurrent ASH Events during max execution (sql_exec_id = " + ashHistogram.getMaxSQLExecID() + ", interval = (" + ashHistogram.getMaxStartTime() + ", " + ashHistogram.getMaxEndTime() + "))";
      writeEventsToFile(directoryName, fileName, title, _concurrentRows);
    }
    fileName = "query" + _oracleQuery.getSQLID() + "_all_ASH_events.html";
    String title = "All ASH Events for SQL_ID: " + _oracleQuery.getSQLID();

    // Written even when the list is empty, giving a table with headers only.
    writeEventsToFile(directoryName, fileName, title, _allEventsForQuery);
  }

  private void writeEventsToFile(String directoryName, String fileName, String title, List<String[]> events) throws IOException {
    String fullFileName = directoryName + fileName;
    // try-with-resources closes the writer even if printing throws.
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(fullFileName)))) {
      AWRInfoPrinter.printHTMLHeader(outputFileWriter, title);
      // Every column is typed as varchar and named from the CSV handler's headers, so each stored
      // row array is expected to line up with those headers.
      String[] headers = _csvResultSetHandler.getHeaders();
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[headers.length];
      for (int ctr = 0; ctr < headers.length; ctr++) {
        md[ctr] = DBMSInstrumentationQueryResultColumnMetadata.varchar(headers[ctr]).create();
      }
      // String[] rows are also Object[], so the list is copied into the element type the printer
      // takes.
      List<Object[]> data = new ArrayList<>(events);
      AWRInfoPrinter.printHTMLTable(_ocis, md, outputFileWriter, data, title, title, null);
    }

  }
}
