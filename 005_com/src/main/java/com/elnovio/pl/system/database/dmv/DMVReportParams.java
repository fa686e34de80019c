/*
 * Holds the serializable options for one DMV report run: whether to include database statistics
 * and, when query store rows are fetched, the begin and end interval IDs.
 */
package com.elnovio.pl.system.database.dmv;

import java.io.Serializable;

public class DMVReportParams implements Serializable {
  private final boolean _includeDBStatistics;

  private final boolean _fetchQueryStoreRows;
  private final long _beginIntervalID;
  private final long _endIntervalID;

  public DMVReportParams(boolean includeDBStatistics, long beginIntervalID, long endIntervalID) {
    _includeDBStatistics = includeDBStatistics;
    _fetchQueryStoreRows = true;
    // The assert is checked only when assertions are enabled; otherwise a reversed range is stored
    // as given.
    assert (beginIntervalID <=  endIntervalID);
    _beginIntervalID = beginIntervalID;
    _endIntervalID = endIntervalID;
  }

  public DMVReportParams(boolean includeDBStatistics, boolean fetchQueryStoreRows) {
    _includeDBStatistics = includeDBStatistics;
    // This constructor accepts only false; fetching query store rows requires the interval
    // constructor.
    if (fetchQueryStoreRows)
      throw new IllegalStateException("Please specify the begin and end interval times");
    _fetchQueryStoreRows = false;
    // These fixed IDs are not used for fetching, because _fetchQueryStoreRows is false here.
    _beginIntervalID = -2;
    _endIntervalID = -1;
  }

  public boolean isIncludeDBStatistics() {
    return _includeDBStatistics;
  }

  public boolean isFetchQueryStoreRows() {
    return _fetchQueryStoreRows;
  }

  public long getBeginIntervalID() {
    return _beginIntervalID;
  }

  public long getEndIntervalID() {
    return _endIntervalID;
  }
}
