/*
 * Stores the version map supplied by the client application under the "ClientVersion" chunk;
 * getMap returns the callback's map unchanged, so its contents and order are whatever the client
 * provides.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.runtime;

import com.elnovio.pl.perfdownload.platform.collector.internal.SimpleMapSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

import java.util.Map;

/**
 * Purpose:
 *
 * The version information reported by the client application.
 *
 */
public class VersionSnapshotTaker extends SimpleMapSnapshotTaker<RuntimeEnvironmentInfoDownloadClientCallback> {

  public static String CHUNK_NAME = "ClientVersion";

  public VersionSnapshotTaker() {
    super(CHUNK_NAME);
  }

  @Override
  protected Map<String, String> getMap(RuntimeEnvironmentInfoDownloadClientCallback clientCallback) {
    return clientCallback.getClientVersion();
  }

}
