/*
 * Writes the given instrumentation list as the INSTRUMENTATION table chunk, one row per entry in
 * list order, with the numbers as decimal strings; the query number is not written. The list
 * reference is kept, so entries added before the snapshot runs are included, and an empty list
 * adds no rows. Its fixed chunk name allows only one such collector per snapshot.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;
import java.util.List;

public class PDQueryInstrumentationDataCollector<C extends DBPerfInfoDownloadClientCallback> implements InfoDownloadSnapshotTaker<C> {
  public static final String CHUNK_NAME = "INSTRUMENTATION";

  public static final String QUERY_COL_NAME = "Query";
  public static final String START_COL_NAME = "StartTime";
  public static final String END_COL_NAME = "EndTime";
  public static final String NUM_ROWS_COL_NAME = "NumRows";

  private final List<PDQueryInstrumentationData> _instrumentation;

  public PDQueryInstrumentationDataCollector(List<PDQueryInstrumentationData> instrumentation) {
    _instrumentation = instrumentation;
  }

  @Override
  public void takeAndSaveSnapshot(C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException {
    PDTableChunkCollectTime chunk = new PDTableChunkCollectTime(pdSnapshot, CHUNK_NAME,
            QUERY_COL_NAME, START_COL_NAME, END_COL_NAME, NUM_ROWS_COL_NAME);
    for (PDQueryInstrumentationData datum : _instrumentation) {
      chunk.addRow(null, datum.getQuery(), Long.toString(datum.getStart()),
              Long.toString(datum.getEnd()), Long.toString(datum.getNumRows()));
    }
  }
}
