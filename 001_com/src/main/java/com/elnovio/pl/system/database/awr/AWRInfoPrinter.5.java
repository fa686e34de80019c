package com.elnovio.pl.system.database.awr;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHClientIDSnapIDSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROptimizerInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAvailableSQLHint;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.server.Version;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Static page writers for one interval-based instance. Each writes a single HTML file under the
 * context's target directory and then links it from the instance's summary-info category, so a
 * page only gets a link once its table has been written.
 */
public class AWRInfoPrinter extends AWRInfoPrinterBase {

  protected static void printVersionInformation(
          OracleCommonInstrumentationSupport ocis, AWRContext context, IntervalBasedOracleCluster oracleCluster,
          IntervalBasedOracleInstance oracleInstance) throws IOException {
    // Each key and value is cast to String. A key or value of any other type makes the cast throw
    // ClassCastException before anything is written.
    Object[] keys = Version.getPropertyKeys();
    List<Pair> pairs = new ArrayList<Pair>();
    for (Object key : keys) {
      String keyString = (String) key;
      String value = (String) Version.getPropertyValue(keyString);
      Pair p = new Pair(keyString, value);
      pairs.add(p);
    }

    // The schema versions are read from the live database, so this page needs a working connection
    // even though the rest of the data comes from the instance.
    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());

    pairs.add(new Pair("Application Schema Version", schemaVersion.getDatamodelVersion().toString()));
    pairs.add(new Pair("Platform Schema Version", schemaVersion.getPlatformDatamodelVersion().toString()));

    PrintWriter outputFileWriter = null;
    try {
      // Opening the file is the first step inside the try. If it fails, the writer stays null and
      // the finally block skips the flush and close.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getVersionInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Version Information");
      String tableTitle = "Version Information";
      String anchor = "versioninformation";
      List<Object[]> data = new ArrayList<>();
      for (Pair pair : pairs) {
        data.add(new Object[]{pair.getFirst(), pair.getSecond()});
      }
      printHTMLTable(ocis, VERSION_INFORMATION_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Version information",
              oracleInstance.getVersionInfoDirectoryWithinSameInstance() + "/index.html");
      // The link uses the instance-relative directory, while the file itself was written under the
      // absolute target directory. Both must name the same place for the link to resolve.
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      // IOExceptions from opening the file or from the header and table helpers are rethrown
      // unchecked. PrintWriter's own write errors never reach this catch; it records them
      // internally instead of throwing.
      throw new RuntimeException("Unable to create index.html for version information", ioe);
    } finally {
      // Flushing before closing pushes out anything still held in the BufferedWriter. This happens
      // even when the table step threw, so a partial page may be left on disk.
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  protected static void printSummaryInformation(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                                IntervalBasedOracleCluster oracleCluster,
                                                IntervalBasedOracleInstance oracleInstance) throws IOException {
    // These four rows are appended to the context's shared summary list, after whatever earlier
    // steps placed there. Running this method twice for the same context would add them again and
    // repeat them on the page.
    NameValuePair<String, String> pair = new NameValuePair<String, String>(
            "Begin time", oracleInstance.getBeginIntervalTime().toString());
    context.getSummaryPairs().add(pair);
    pair = new NameValuePair<String, String>(
            "End time", oracleInstance.getEndIntervalTime().toString());
    context.getSummaryPairs().add(pair);
    // Snapshot IDs come from the cluster, while the begin and end times above come from the
    // instance.
    pair = new NameValuePair<String, String>("Begin snapshot", Integer.toString(oracleCluster.getBeginSnapID()));
    context.getSummaryPairs().add(pair);
    pair = new NameValuePair<String, String>("End snapshot", Integer.toString(oracleCluster.getEndSnapID()));
    context.getSummaryPairs().add(pair);

    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getSummaryInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Summary Information");
      String tableTitle = "Summary Information";
      String anchor = "summaryinformation";
      // This reads back the whole shared list, including the rows just added, so the page reflects
      // every summary entry collected up to this point.
      List<NameValuePair> pairs = context.getSummaryPairs();
      List<Object[]> data = new ArrayList<>();
      for (NameValuePair pair1 : pairs) {
        // The list is raw, so this cast is unchecked. An entry that is not String-typed would only
        // fail later, when its name or value is used as a String.
        pair = (NameValuePair<String, String>) pair1;
        data.add(new Object[]{pair.getName(), pair.getValue()});
      }
      printHTMLTable(ocis, SUMMARY_INFORMATION_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Summary information",
              oracleInstance.getSummaryInfoDirectoryWithinSameInstance() + "/index.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for summary information", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  protected static void printOptimizerSessionEnvironment(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                                         IntervalBasedOracleCluster oracleCluster,
                                                         IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getOptimizerInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Optimizer Session Environment");
      String tableTitle = "Optimizer Session Environment";
      String anchor = "optimizersessionenvironment";
      List<Object[]> data = new ArrayList<>();
      for (AWROptimizerInfo optimizerInfo : oracleInstance.getOptimizerInfos()) {
        // Cell order must match the column order of OPTIMIZER_INFORMATION_MD. An empty list still
        // produces a page with a header and an empty table, and the link is still added.
        Object[] row = new Object[]{optimizerInfo.getId(), optimizerInfo.getName(), optimizerInfo.getValue(), optimizerInfo.getDefault()};
        data.add(row);
      }
      printHTMLTable(ocis, OPTIMIZER_INFORMATION_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Optimizer Session Environment",
              oracleInstance.getOptimizerInfoDirectoryWithinSameInstance() + "/index.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for optimizer session environment", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  protected static void printAvailableSQLHits(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                              IntervalBasedOracleCluster oracleCluster,
                                              IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      // This shares the optimizer directory with the session-environment page. A distinct file
      // name keeps it from overwriting that directory's index.html.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getOptimizerInfoDirectory() + "/AvailableSQLHints.html")));
      printHTMLHeader(outputFileWriter, "Available SQL Hints");
      String tableTitle = "Available SQL Hints";
      String anchor = "availablesqlhints";
      List<Object[]> data = new ArrayList<>();
      for (OracleAvailableSQLHint sqlHint : oracleInstance.getAvailableSQLHints()) {
        // Eight cells, in the column order of AVAILABLE_SQL_HINTS_MD.
        Object[] row = new Object[]{sqlHint.getName(), sqlHint.getInverse(), sqlHint.getVersion(), sqlHint.getVersionOutline(), sqlHint.getHintClass(), sqlHint.getSqlFeature(), sqlHint.getTargetLevel(), sqlHint.getProperty()};
        data.add(row);
      }
      printHTMLTable(ocis, AVAILABLE_SQL_HINTS_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Available SQL Hints",
              oracleInstance.getOptimizerInfoDirectoryWithinSameInstance() + "/AvailableSQLHints.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create AvailableSQLHints.html for available SQL hints", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

  }

  protected static void printClientIDSnapIDSummary(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                                   IntervalBasedOracleCluster oracleCluster,
                                                   IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      // This shares the summary directory with the summary index.html page, under its own file
      // name.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getSummaryInfoDirectory() + "/ClientIDSnapIDSummary.html")));
      printHTMLHeader(outputFileWriter, "Client ID/Snap ID Analysis");
      String tableTitle = "Client ID/Snap ID Summary";
      String anchor = "clientidsnapidsummary";
      List<Object[]> data = new ArrayList<>();
      for (ASHClientIDSnapIDSummary summary : oracleInstance.getAshClientIDSnapIDSummaries()) {
        // The snap ID, client ID and sample count must follow the column order of
        // CLIENTID_SNAPID_SUMMARY_MD.
        Object[] row = new Object[]{summary.getSnapID(), summary.getClientID(), summary.getNumSamples()};
        data.add(row);
      }
      printHTMLTable(ocis, CLIENTID_SNAPID_SUMMARY_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Client ID/Snap ID Summary",
              oracleInstance.getSummaryInfoDirectoryWithinSameInstance() + "/ClientIDSnapIDSummary.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create ClientIDSnapIDSummary.html for concurrent process history", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

  }

  protected static void printConcurrentBatchProcessHistory(OracleCommonInstrumentationSupport ocis,
                                                           AWRContext context,
                                                           IntervalBasedOracleCluster oracleCluster,
                                                           IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getSummaryInfoDirectory() + "/ConcurrentProcessHistory.html")));
      printHTMLHeader(outputFileWriter, "Concurrent Batch Processes");
      String tableTitle = "Concurrent Batch Processes";
      String anchor = "concurrentbatchprocesses";
      List<Object[]> data = new ArrayList<>();
      for (ProcessHistory processHistory : oracleInstance.getConcurrentProcessHistory()) {
        // Eight cells, in the column order of CONCURRENT_BATCH_PROCESS_HISTORY_MD. The complete
        // date and failure reason are passed through as returned, including any null values.
        Object[] row = new Object[]{processHistory.getProcessID(), processHistory.getProcessType(), processHistory.getStartDate(), processHistory.getCompleteDate(), processHistory.isRanToCompletion(), processHistory.getOpsPerformed(), processHistory.getFailedOps(), processHistory.getFailureReason()};
        data.add(row);
      }
      printHTMLTable(ocis, CONCURRENT_BATCH_PROCESS_HISTORY_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Concurrent Batch Processes",
              oracleInstance.getSummaryInfoDirectoryWithinSameInstance() + "/ConcurrentProcessHistory.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create ConcurrentProcessHistory.html for concurrent process history", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

}
