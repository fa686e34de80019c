/*
 * Snapshot taker that runs queries, so it needs a query executor before taking snapshots.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;

public interface PDSnapshotTaker<F extends DBPerfInfoDownloadClientCallback> extends InfoDownloadSnapshotTaker<F> {
  void setQueryExecutor(PDQueryExecutor queryExecutor);
}
