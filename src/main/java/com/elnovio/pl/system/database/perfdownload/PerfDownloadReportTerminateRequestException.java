package com.elnovio.pl.system.database.perfdownload;

/**
 * Exception that is thrown by the "wrapped classes" used in the perf download report framework
 * when a terminate request has been received while generating a perf download report.
 *
 * @see TerminateRequestAwarePDQueryExecutor
 */
public class PerfDownloadReportTerminateRequestException extends RuntimeException {
  /**
   * This exception is unchecked, so it can pass through framework callers that declare nothing.
   */
  public PerfDownloadReportTerminateRequestException() {
    super("A request to terminate the report generation was received");
  }
}
