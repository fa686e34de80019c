/*
 * Saves database statistics into the current snapshot as one zip chunk, with content supplied by
 * the client callback, but only when the callback asks for statistics.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.database;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDZipChunkCollectTime;

import java.io.IOException;

public class OldStyleDatabaseStatisticsCollector<C extends DBPerfInfoDownloadClientCallback> implements InfoDownloadSnapshotTaker<C>
{
  public static final String TOP_LEVEL_DIR_NAME = "DatabaseStatistics";
  public static final String CHUNK_NAME = "DatabaseStatistics";

  @Override
  public void takeAndSaveSnapshot(final C clientCallback, final PDSnapshotCollectTime pdSnapshot) throws IOException
  {
    // When statistics are switched off, no chunk is created and the callback is not asked for a
    // download, so the snapshot has no DatabaseStatistics entry.
    if (clientCallback.isIncludeDatabaseStatistics()) {
      PDZipChunkCollectTime chunk = new PDZipChunkCollectTime(pdSnapshot, CHUNK_NAME);
      chunk.save(clientCallback.getOldStyleStatisticsDownload(TOP_LEVEL_DIR_NAME));
    }
  }
}
