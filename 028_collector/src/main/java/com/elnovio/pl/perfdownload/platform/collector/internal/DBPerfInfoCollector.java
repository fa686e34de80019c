/*
 * Runs a fixed list of snapshot takers in order against one callback and snapshot, giving each
 * PDSnapshotTaker the stored query executor right before it runs. setQueryExecutor must be called
 * first, and only once. A second takeSnapshot hands the executor over again, which trips once-only
 * assertions in takers such as CatalogTableReaderBase.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;

import java.io.IOException;
import java.util.List;

public abstract class DBPerfInfoCollector<C extends DBPerfInfoDownloadClientCallback> implements InfoCollector<C> {
  private final List<? extends InfoDownloadSnapshotTaker<C>> _snapshotTakers;
  private PDQueryExecutor _queryExecutor;

  protected DBPerfInfoCollector(List<? extends InfoDownloadSnapshotTaker<C>> snapshotTakers) {
    _snapshotTakers = snapshotTakers;
  }

  public final void setQueryExecutor(PDQueryExecutor queryExecutor) {
    assert _queryExecutor == null : "Query executor should only be set once";
    _queryExecutor = queryExecutor;
  }

  @Override
  public void takeSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException {
    for (InfoDownloadSnapshotTaker<C> snapshotTaker : _snapshotTakers) {
      if (snapshotTaker instanceof PDSnapshotTaker) {
        ((PDSnapshotTaker) snapshotTaker).setQueryExecutor(_queryExecutor);
      }
      // An IOException ends the loop, so later takers write nothing.
      snapshotTaker.takeAndSaveSnapshot(clientCallback, pdSnapshot);
    }
  }
}
