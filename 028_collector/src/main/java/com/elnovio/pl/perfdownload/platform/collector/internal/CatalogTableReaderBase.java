/*
 * Base for readers that run one query per snapshot and stream the result rows into a table chunk
 * named after the reader's class. Subclasses supply the query and its bind values through getQuery
 * and can skip the run through shouldExecute. The query executor must be set before
 * takeAndSaveSnapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CatalogTableReaderBase<C extends DBPerfInfoDownloadClientCallback> implements PDSnapshotTaker<C> {
  /**
   * getClass() returns the runtime subclass, so the name comes from the concrete reader.
   */
  private final String _chunkName = getChunkName(this.getClass());
  private final ColumnDefinitions _columns;
  private PDQueryExecutor _queryExecutor;

  protected CatalogTableReaderBase(ColumnDefinitions columns) {
    _columns = columns;
  }

  /**
   * Cuts the simple name at its last "Reader": IndexesReader gives Indexes. A name without
   * "Reader" makes lastIndexOf return -1 and substring throw, which here fails construction.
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
      // getQuery fills this list with the values passed alongside the query to executeQuery.
      String query = getQuery(clientCallback, variables);
      PDTableChunkCollectTime chunk = new PDTableChunkCollectTime(pdSnapshot, _chunkName, _columns.getNamesArray());
      WriteToChunkPDQueryResultSetHandler rsHandler = new WriteToChunkPDQueryResultSetHandler(chunk);
      _queryExecutor.executeQuery(query, variables, rsHandler);
    }
  }

  protected boolean shouldExecute(C clientCallback) {
    return true;
  }

  protected abstract String getQuery(C clientCallback, List<Object> variables);
}
