/*
 * Entry point that writes one snapshot's data for a client callback.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;

public interface InfoCollector<C extends InfoDownloadClientCallback> {

  void takeSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException;

}
