/*
 * Builds a perf download for a database collector. The given PDQueryExecutor is attached to the
 * collector, the collector writes its snapshot, and then the executor's recorded query timings and
 * row counts are written into the same snapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDQueryInstrumentationDataCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;

import gw.pl.util.ArgCheck;

public class PerfDownloadHelper {
  /**
   * Generates a perfDownload file for a DB perf collector.
   */
  public static <C extends DBPerfInfoDownloadClientCallback> byte[] takeSnapshot(PDQueryExecutor queryExecutor,
                                                                                 DBPerfInfoCollector<C> collector,
                                                                                 C clientCallback) {
    // Checked up front because the executor is used inside the operator and its instrumentation
    // list is read afterwards.
    ArgCheck.nonNull(queryExecutor, "queryExecutor");
    return DownloadHelperBase.takeSnapshot(collector, clientCallback, (operatorCollector, operatorCallback, pdSnapshot) -> {
      // Must come before takeSnapshot so that the collector's queries go through this executor and
      // are recorded in the instrumentation that is saved next.
      operatorCollector.setQueryExecutor(queryExecutor);
      operatorCollector.takeSnapshot(operatorCallback, pdSnapshot);

      // Include instrumentation data too
      new PDQueryInstrumentationDataCollector<>(queryExecutor.getInstrumentation())
              .takeAndSaveSnapshot(operatorCallback, pdSnapshot);
    });
  }

  // --- Constructors
  private PerfDownloadHelper() {
  }
}
