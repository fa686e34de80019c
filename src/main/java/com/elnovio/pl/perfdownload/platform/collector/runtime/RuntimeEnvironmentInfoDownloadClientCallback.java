package com.elnovio.pl.perfdownload.platform.collector.runtime;

import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadClientCallback;

import java.util.Map;

/**
 * Purpose:
 *
 * Information from a client Java application (like PL, BC, or CC) to provide to the PD
 *
 */
public interface RuntimeEnvironmentInfoDownloadClientCallback extends InfoDownloadClientCallback {

  /**
   * Supplies the map that VersionSnapshotTaker saves as the "ClientVersion" chunk.
   */
  Map<String, String> getClientVersion();

}
