/*
 * Wraps the static PerfAnalyzer collector for a web page. It turns collection on and off, clears
 * collected data, converts averaged web roundtrip results into one row of timing averages per
 * page, and streams raw or averaged results to the client as a CSV download. The rows and the
 * summary export both come from getSortedWebRoundtripResultsAverages, so each reflects the data
 * collected at the moment of its call. The class holds no state of its own; everything lives in
 * PerfAnalyzer.
 */
package com.elnovio.pl.web.pcf;

import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.commons.performance.PerfAnalyzerResults;
import com.elnovio.commons.performance.op.DataOperation;
import com.elnovio.commons.performance.results.DataResultValue;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.results.writer.PerfAnalyzerResultsCSVWriter;
import com.elnovio.commons.performance.results.writer.PerfAnalyzerResultsWriter;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatumAttribute;
import com.elnovio.pl.web.util.WebFileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ServerPerformancePCFHelper {

  /**
   * Immutable view of one averaged result entry: a page id, its request count and six averaged
   * timings, all fixed at construction with no setters.
   */
  public static class ServerPerformancePCFRow {
    private final String _pageId;
    private final int _numRequest;
    private final long _avgServerTime;
    private final long _avgClientObservedServerTime;
    private final long _avgClientRequestTime;
    private final long _avgClientResponseTime;
    private final long _avgClientTime;
    private final long _avgEndToEndTIme;

    public ServerPerformancePCFRow(final String pageId,
                                   final int numRequests,
                                   final long avgServerTime,
                                   final long avgClientObservedServerTime,
                                   final long avgClientRequestTime,
                                   final long avgClientResponseTime,
                                   final long avgClientTime,
                                   final long avgEndToEndTime) {
      this._pageId = pageId;
      this._numRequest = numRequests;
      this._avgServerTime = avgServerTime;
      this._avgClientObservedServerTime = avgClientObservedServerTime;
      this._avgClientRequestTime = avgClientRequestTime;
      this._avgClientResponseTime = avgClientResponseTime;
      this._avgClientTime = avgClientTime;
      this._avgEndToEndTIme = avgEndToEndTime;
    }

    public String getPageId() {
      return this._pageId;
    }

    public int getNumRequests() {
      return this._numRequest;
    }

    public long getAverageServerTime() {
      return this._avgServerTime;
    }
    
    public long getAverageClientObservedServerTime() {
      return this._avgClientObservedServerTime;
    }

    public long getAverageClientRequestTime() {
      return this._avgClientRequestTime;
    }

    public long getAverageClientResponseTime() {
      return this._avgClientResponseTime;
    }

    public long getAverageClientTime() {
      return this._avgClientTime;
    }

    public long getAverageEndToEndTime() {
      return this._avgEndToEndTIme;
    }

  }

  /**
   * Clears PerfAnalyzer's collected data, so rows and exports built afterwards start from an empty
   * set.
   */
  public static void clearData() {
    PerfAnalyzer.clearData();
  }

  /**
   * Builds one row per entry of the averaged, sorted results, keeping the sorted order; empty
   * results give an empty list.
   */
  public static List<ServerPerformancePCFRow> getServerPerformancePCFRows() {
    final List<ServerPerformancePCFRow> serverPerformancePCFRows = new ArrayList<>();
    final DataResults dataResultsAverages = getSortedWebRoundtripResultsAverages();
    // The results iterate as plain Object, so each element is cast to DataResultValue before its
    // attributes are read.
    for (Object webRoundtripResultsAverageObject : dataResultsAverages) {
      final DataResultValue dataResult = (DataResultValue) webRoundtripResultsAverageObject;
      // The page id is taken through toString, so any value type for that attribute is accepted.
      final String pageId = dataResult.getValue(WebRoundtripDatumAttribute.KEY.PAGE_ID).getValue().toString();
      // Reading numbers through Number accepts any boxed numeric type; intValue and longValue
      // truncate, so an average of 12.7 becomes 12.
      final int numRequests = ((Number) dataResult.getValue(WebRoundtripDatumAttribute.KEY.TOTAL_NUM_REQUESTS).getValue()).intValue();
      final long avgServerTime = ((Number) dataResult.getValue(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_TIME).getValue()).longValue();
      final long avgClientObservedServerTime = ((Number) dataResult.getValue(WebRoundtripDatumAttribute.KEY.CLIENT_OBSERVED_SERVER_RESPONSE_TIME).getValue()).longValue();
      final long avgClientRequestTime = ((Number) dataResult.getValue(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_TIME).getValue()).longValue();
      final long avgClientResponseTime = ((Number) dataResult.getValue(WebRoundtripDatumAttribute.KEY.CLIENT_RESPONSE_TIME).getValue()).longValue();
      final long avgClientTime = ((Number) dataResult.getValue(WebRoundtripDatumAttribute.KEY.TOTAL_CLIENT_TIME).getValue()).longValue();
      final long avgEndToEndTime = ((Number) dataResult.getValue(WebRoundtripDatumAttribute.KEY.END_TO_END_TIME).getValue()).longValue();

      serverPerformancePCFRows.add(new ServerPerformancePCFRow(pageId, numRequests, avgServerTime, avgClientObservedServerTime, avgClientRequestTime, avgClientResponseTime, avgClientTime, avgEndToEndTime));
    }
    return serverPerformancePCFRows;
  }

  public static boolean isEnabled() {
    return PerfAnalyzer.isEnabled();
  }

  public static void enable() {
    PerfAnalyzer.enable();
  }

  public static void disable() {
    PerfAnalyzer.disable();
  }

  /**
   * Writes every recorded roundtrip as collected, without averaging.
   */
  public static void exportRawDataToCSV() {
    writePerfResultsAndCopyStreamToClient("ServerPerformanceRawDataExport", PerfAnalyzer.getWebRoundtripResults());
  }

  /**
   * Writes the same averaged, sorted results that back the rows of getServerPerformancePCFRows.
   */
  public static void exportSummaryToCSV() {
    writePerfResultsAndCopyStreamToClient("ServerPerformanceSummaryExport", getSortedWebRoundtripResultsAverages());
  }

  // Averages the web roundtrip results and sorts the averages.
  private static DataResults getSortedWebRoundtripResultsAverages() {
    // Sorting runs on the output of the averaging step, so the order applies to the averaged
    // entries.
    return PerfAnalyzer.getWebRoundtripResults()
        .performAction(DataOperation.DataAction.AVG)
        .performAction(DataOperation.DataAction.SORT);
  }

  /**
   * The whole CSV is written into memory before anything is sent, so the exact byte length is
   * known and passed to the client copy together with the content type.
   */
  private static void writePerfResultsAndCopyStreamToClient(final String fileName,
                                                     final DataResults perfResults) {
    final PerfAnalyzerResultsWriter perfAnalyzerResultsWriter = new PerfAnalyzerResultsCSVWriter(new PerfAnalyzerResults[]{perfResults.generatePerfAnalyzerResults()});
    // The writer derives the downloaded file's full name from the base name given by the export
    // method.
    final String fullFileName = perfAnalyzerResultsWriter.getFileName(fileName);

    final ByteArrayOutputStream perfResultsOutputStream = new ByteArrayOutputStream();
    perfAnalyzerResultsWriter.write(perfResultsOutputStream);
    // The buffered bytes supply both the stream content and the length handed to
    // copyStreamToClient.
    final byte[] perfResultsByteArray = perfResultsOutputStream.toByteArray();
    final InputStream inputStream = new ByteArrayInputStream(perfResultsByteArray);

    try {
      WebFileUtil.copyStreamToClient("application/excel", fullFileName, inputStream, perfResultsByteArray.length);
    } catch (IOException e) {
      // A failed copy becomes an unchecked exception, so the public export methods need no throws
      // clause.
      throw new RuntimeException("Unable to export the server performance data.", e);
    }
  }
}
