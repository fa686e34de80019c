/*
 * Saves database parameter information into the current snapshot. The content comes from the
 * client callback and is written as one zip chunk tied to that snapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.database;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDZipChunkCollectTime;

import java.io.IOException;

public class OldStyleDatabaseParametersInfoCollector<C extends DBPerfInfoDownloadClientCallback> implements InfoDownloadSnapshotTaker<C>
{
  public static final String TOP_LEVEL_DIR_NAME = "DatabaseParametersInfo";
  public static final String CHUNK_NAME = "DatabaseParametersInfo";

  @Override
  public void takeAndSaveSnapshot(final C clientCallback, final PDSnapshotCollectTime pdSnapshot) throws IOException
  {
    PDZipChunkCollectTime chunk = new PDZipChunkCollectTime(pdSnapshot, CHUNK_NAME);
    // The top-level directory name goes to the callback, which supplies the content. The chunk
    // stores that content under CHUNK_NAME. Any IOException from saving propagates to the caller.
    chunk.save(clientCallback.getOldStyleDatabaseParametersInfoDownload(TOP_LEVEL_DIR_NAME));
  }
}
