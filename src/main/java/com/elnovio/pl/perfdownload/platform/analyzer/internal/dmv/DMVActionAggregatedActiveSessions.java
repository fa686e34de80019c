/*
 * Wraps one aggregated-session row and adds the action column, read on each call to getUser, to
 * the counters and times its parent reads from the same row; the nested instantiator builds one
 * wrapper per row.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

public class DMVActionAggregatedActiveSessions extends DMVAggregatedActiveSessions {

  private RowData _row;

  public DMVActionAggregatedActiveSessions(RowData row) {
    super(row);
    _row = row;
  }

  public String getUser() {
    return _row.getColumnValue(String.class, "action");
  }

  static final class DMVUserAggregatedActiveSessionsInstantiator implements SnapshotData.Instantiator<DMVActionAggregatedActiveSessions> {
    @Override
    public DMVActionAggregatedActiveSessions reiffy(RowData row) {
      return new DMVActionAggregatedActiveSessions(row);
    }

  }
}
