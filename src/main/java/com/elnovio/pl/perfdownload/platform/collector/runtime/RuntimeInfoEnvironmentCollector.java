/*
 * Runs a fixed set of four snapshot takers, in the order version, system properties, environment
 * variables and system info, against one client callback and snapshot. Taking and saving are the
 * same operation here: takeAndSaveSnapshot simply delegates to takeSnapshot, which has each taker
 * save its own chunk.
 */
package com.elnovio.pl.perfdownload.platform.collector.runtime;

import com.elnovio.pl.perfdownload.platform.collector.internal.InfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.SystemEnvironmentSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.SystemInfoSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.SystemPropertiesSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.VersionSnapshotTaker;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Purpose:
 *
 * Gathers snapshots for client runtime environment (like PL, BC, or CC)
 *
 */
public class RuntimeInfoEnvironmentCollector<C extends RuntimeEnvironmentInfoDownloadClientCallback> implements InfoCollector<C>, InfoDownloadSnapshotTaker<C> {

  /**
   * Shared by every collector instance; the takers are typed for the base callback interface,
   * which any C satisfies.
   */
  private static final List<InfoDownloadSnapshotTaker<RuntimeEnvironmentInfoDownloadClientCallback>> SNAPSHOT_TAKERS = Arrays.asList(
      new VersionSnapshotTaker(),
      new SystemPropertiesSnapshotTaker(),
      new SystemEnvironmentSnapshotTaker(),
      new SystemInfoSnapshotTaker()
  );

  @Override
  public void takeAndSaveSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException {
    takeSnapshot(clientCallback, pdSnapshot);
  }

  @Override
  public void takeSnapshot(final C clientCallback, final PDSnapshotCollectTime pdSnapshot) throws IOException {
    // An IOException from one taker ends the loop and propagates, so the takers after it are
    // skipped.
    for (InfoDownloadSnapshotTaker<RuntimeEnvironmentInfoDownloadClientCallback> snapshotTaker : SNAPSHOT_TAKERS) {
      snapshotTaker.takeAndSaveSnapshot(clientCallback, pdSnapshot);
    }
  }

}
