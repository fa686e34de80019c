package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryResultSetHandler;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Wrapper for the framework {@link PDQueryExecutor} that support a {@link BooleanSupplier} that is used to implement the logic related
 * to detection of terminate request in the Perf Report batch processes.
 *
 * @see PDQueryExecutor
 */
public class TerminateRequestAwarePDQueryExecutor extends PDQueryExecutor {
  /**
   * Termination is checked only before each delegated call. A query that is already running is not
   * interrupted.
   */
  private final PDQueryExecutor _delegate;
  private final BooleanSupplier _isTerminateRequested;

  public TerminateRequestAwarePDQueryExecutor(final PDQueryExecutor delegate, final BooleanSupplier isTerminateRequested) {
    _delegate = delegate;
    _isTerminateRequested = isTerminateRequested;
  }

  public long executeQueryImpl(String query, List<Object> variables, PDQueryResultSetHandler rsHandler) {
    if (_isTerminateRequested.getAsBoolean()) {
      throw new PerfDownloadReportTerminateRequestException();
    }
    return callExecuteQueryImpl(_delegate, query, variables, rsHandler);
  }

  protected void executeDDLImpl(String sql) {
    if (_isTerminateRequested.getAsBoolean()) {
      throw new PerfDownloadReportTerminateRequestException();
    }
    callExecuteDDLImpl(_delegate, sql);
  }
}
