/*
 * Saves table information into the current snapshot as one zip chunk. The stream comes from the
 * client callback, and nothing is written when the callback has none.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.database;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDZipChunkCollectTime;

import java.io.IOException;
import java.io.InputStream;

public class OldStyleTableInfoCollector<C extends DBPerfInfoDownloadClientCallback> implements InfoDownloadSnapshotTaker<C>
{
  public static final String TOP_LEVEL_DIR_NAME = "TableInfo";
  public static final String CHUNK_NAME = "TableInfo";

  @Override
  public void takeAndSaveSnapshot(final C clientCallback, final PDSnapshotCollectTime pdSnapshot) throws IOException
  {
    InputStream tableInfoDownload = clientCallback.getOldStyleTableInfoDownload(TOP_LEVEL_DIR_NAME);
    // A null stream means there is no table info to store. The snapshot then gets no TableInfo
    // chunk and no error is raised.
    if (tableInfoDownload != null) {
      PDZipChunkCollectTime chunk = new PDZipChunkCollectTime(pdSnapshot, CHUNK_NAME);
      chunk.save(tableInfoDownload);
    }
  }
}
