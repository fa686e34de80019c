/*
 * Takes a datamodel snapshot from the client callback and saves it as a JSON chunk named
 * "Datamodel" under the given collect-time snapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector.datamodel;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDJsonChunkCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;

import java.io.IOException;

public class DatamodelSnapshotTaker<C extends DBPerfInfoDownloadClientCallback> implements InfoDownloadSnapshotTaker<C> {
  public static final String DATAMODEL_CHUNK_NAME = "Datamodel";

  public void takeAndSaveSnapshot(C client, PDSnapshotCollectTime snapshot) throws IOException {
    // No IOException from saving is caught here; it propagates to the caller.
    DatamodelSnapshot datamodelSnapshot = client.captureDatamodelSnapshot();

    // Persist the snapshot
    new PDJsonChunkCollectTime<DatamodelSnapshot>(snapshot, DATAMODEL_CHUNK_NAME, datamodelSnapshot).saveObject();
  }
}
