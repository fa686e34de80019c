/*
 * Runs a fixed list of snapshot takers one after another against one snapshot, logging progress
 * after each. It gives its own query executor to every taker that implements PDSnapshotTaker just
 * before that taker runs. So setQueryExecutor must be called on the collector before takeSnapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;

import java.io.IOException;
import java.util.List;

public abstract class DBPerfInfoCollector<C extends DBPerfInfoDownloadClientCallback> implements InfoCollector<C> {
  private final List<? extends InfoDownloadSnapshotTaker<C>> _snapshotTakers;
  private PDQueryExecutor _queryExecutor;

  /**
   * The list is raw and is not copied, so the caller's list and its order decide which takers run
   * and in what order.
   */
  protected DBPerfInfoCollector(List snapshotTakers) {
    _snapshotTakers = snapshotTakers;
  }

  public final void setQueryExecutor(PDQueryExecutor queryExecutor) {
    assert _queryExecutor == null : "Query executor should only be set once";
    _queryExecutor = queryExecutor;
  }

  @Override
  public void takeSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException {
    clientCallback.getLogger().info("Starting data collection...");
    int idx = 0;
    int total = _snapshotTakers.size();
    for (InfoDownloadSnapshotTaker<C> snapshotTaker : _snapshotTakers) {
      if (snapshotTaker instanceof PDSnapshotTaker) {
        ((PDSnapshotTaker<C>) snapshotTaker).setQueryExecutor(_queryExecutor);
      }
      snapshotTaker.takeAndSaveSnapshot(clientCallback, pdSnapshot);
      // The pre-increment makes the count 1-based, so five takers log "1 of 5" through "5 of 5".
      clientCallback.getLogger().info("Data collected: {} of {}", ++idx, total);
    }
    clientCallback.getLogger().info("Data collection complete");
  }
}
