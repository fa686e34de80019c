/*
 * Public entry point that snapshots any InfoCollector into bytes by passing the collector's own
 * takeSnapshot to DownloadHelperBase as the operator.
 */
package com.elnovio.pl.perfdownload.platform.collector;

import com.elnovio.pl.perfdownload.platform.collector.internal.InfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadClientCallback;

public class InfoDownloadHelper {
  /**
   * Generates a snapshot for the given collector.
   */
  public static <C extends InfoDownloadClientCallback> byte[] takeSnapshot(InfoCollector<C> collector, C clientCallback) {
    // The method reference fits Operator because the collector is used as the receiver of the
    // call.
    return DownloadHelperBase.takeSnapshot(collector, clientCallback, InfoCollector::takeSnapshot);
  }

  // --- Private Constructors

  private InfoDownloadHelper() {
  }
}
