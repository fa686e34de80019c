/*
 * Wraps one aggregated-session row and adds four identifying columns (client address, program,
 * host and login) to the counters and times the parent reads from the same row; the nested
 * instantiator builds one wrapper per row.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

public class DMVAppServerAggregatedActiveSessions extends DMVAggregatedActiveSessions {

  /**
   * Kept here because the parent's row field is private.
   */
  private RowData _row;

  public DMVAppServerAggregatedActiveSessions(RowData row) {
    super(row);
    _row = row;
  }

  public String getClientNetAddress() {
    return _row.getColumnValue(String.class, "client_net_address");
  }

  public String getProgramName() {
    return _row.getColumnValue(String.class, "program_name");
  }

  public String getHostName() {
    return _row.getColumnValue(String.class, "host_name");
  }

  public String getLoginName() {
    return _row.getColumnValue(String.class, "login_name");
  }

  static final class DMVAppServerAggregatedActiveSessionsInstantiator implements SnapshotData.Instantiator<DMVAppServerAggregatedActiveSessions> {
    @Override
    public DMVAppServerAggregatedActiveSessions reiffy(RowData row) {
      return new DMVAppServerAggregatedActiveSessions(row);
    }

  }
}
