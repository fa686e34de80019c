/*
 * One unit of collection: writes its data as chunks into the given snapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;

public interface InfoDownloadSnapshotTaker<C extends InfoDownloadClientCallback> {
  void takeAndSaveSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException;
}
