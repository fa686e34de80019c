package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;

import java.util.Date;

public interface InfoDownloadClientCallback {
  /**
   * An indication of the client type for the perf download.
   */
  ClientType getClientType();

  /**
   * MetaInfoSnapshotTaker records this as epoch milliseconds.
   */
  Date getTimeSnapshotTaken();
}
