/*
 * Each concrete subclass reads one catalog table snapshot. takeAndSaveSnapshot asks the subclass
 * for SQL and its bind values, opens a table chunk named after the subclass and with this reader's
 * column names, then runs the query so each result row is written into that chunk.
 * setQueryExecutor must be called once before takeAndSaveSnapshot, or the executor is null when
 * the query runs. Subclasses supply getQuery and can override shouldExecute to skip the read.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for collecting of the Table snapshots.
 */
public abstract class CatalogTableReaderBase<C extends DBPerfInfoDownloadClientCallback> implements PDSnapshotTaker<C> {
  private final String _chunkName;
  private final ColumnDefinitions _columns;
  private PDQueryExecutor _queryExecutor;

  protected CatalogTableReaderBase(ColumnDefinitions columns) {
    _chunkName = getChunkName(getClass());
    _columns = columns;
  }

  /**
   * Cuts the simple class name at its last "Reader", so "SqlStatsReader" gives "SqlStats". A name
   * without "Reader" makes lastIndexOf return -1, and substring then throws
   * StringIndexOutOfBoundsException.
   */
  public static <R extends CatalogTableReaderBase<?>> String getChunkName(Class<R> clazz) {
    String className = clazz.getSimpleName();
    int index = className.lastIndexOf("Reader");
    return className.substring(0, index);
  }

  protected ColumnDefinitions getColumns() {
    return _columns;
  }

  @Override
  public void setQueryExecutor(PDQueryExecutor queryExecutor) {
    assert _queryExecutor == null : "Query executor should only be set once";
    _queryExecutor = queryExecutor;
  }

  @Override
  public void takeAndSaveSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException {
    if (shouldExecute(clientCallback)) {
      List<Object> variables = new ArrayList<>();
      // getQuery fills variables in the same order as the "?" placeholders it writes into the SQL.
      String query = getQuery(clientCallback, variables);
      PDTableChunkCollectTime chunk = new PDTableChunkCollectTime(pdSnapshot, _chunkName, _columns.getNamesArray());
      WriteToChunkPDQueryResultSetHandler rsHandler = new WriteToChunkPDQueryResultSetHandler(clientCallback, chunk);
      _queryExecutor.executeQuery(query, variables, rsHandler);
    }
  }

  /**
   * @param clientCallback the client callback
   * @return the query used to get table information
   */
  protected abstract String getQuery(C clientCallback, List<Object> variables);

  /**
   * Returning false skips the query entirely, so no chunk is created for this snapshot.
   */
  protected boolean shouldExecute(C clientCallback) {
    return true;
  }
}
