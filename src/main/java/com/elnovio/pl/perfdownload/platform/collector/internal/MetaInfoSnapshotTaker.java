/*
 * Builds a subclass-specific MetaInfo from the callback and writes it as one JSON chunk named
 * META_INFO, which the snapshot stores as the zip entry META_INFO.JSON. Chunk names must be
 * unique, so only one such chunk can appear per snapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Captures the meta info for the snapshot and writes it to the appropriate chunk.
 */
public abstract class MetaInfoSnapshotTaker<
        M extends MetaInfo,
        C extends DBPerfInfoDownloadClientCallback> implements InfoDownloadSnapshotTaker<C> {

  public static final int SNAPSHOT_FORMAT_VERSION = 2;
  public static final String META_INFO_CHUNK_NAME = "META_INFO";
  public static final String DATE_FORMAT = "MM/dd/yy HH:mm:ss";

  @Override
  public void takeAndSaveSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException {
    // The callback itself is passed so subclasses can read fields not forwarded here, such as the
    // database name. getTimeSnapshotTaken must not return null.
    M metaInfo = createMetaInfo(clientCallback, SNAPSHOT_FORMAT_VERSION, clientCallback.getVersionInfo(),
            clientCallback.getDatabaseType(), clientCallback.getClientType(), clientCallback.getProductCode(),
            clientCallback.getTimeSnapshotTaken().getTime());
    new PDJsonChunkCollectTime<>(pdSnapshot, META_INFO_CHUNK_NAME, metaInfo).saveObject();
  }

  protected abstract M createMetaInfo(C clientCallback, int snapshotFormatVersion, LinkedHashMap<String, String> versionInfo,
                                      DBType databaseType, ClientType clientType, String productCode, long timeSnapshotTaken);
}
