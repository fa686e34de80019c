/*
 * Wraps one result row of aggregated active sessions and adds per-user access on top of what the
 * parent class reads from the same row. The nested instantiator lets SnapshotData turn each
 * RowData into one of these objects.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

public class DMVUserAggregatedActiveSessions
extends DMVAggregatedActiveSessions
{
  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  public DMVUserAggregatedActiveSessions(RowData row) {
    super(row);
    // The row is kept because getUser reads it on every call rather than copying the value at
    // construction.
    _row = row;
  }

  //----------------------------------------------------------------------------


  //----------------------------------------------------------------------------
  // Methods
  //----------------------------------------------------------------------------

  public String getUser() {
    // The value is read lazily from the "user_name" column as a String at each call.
    return _row.getColumnValue(String.class, "user_name");
  }

  //----------------------------------------------------------------------------
  
  //----------------------------------------------------------------------------
  // Instantiator 
  //----------------------------------------------------------------------------
  
  static final class DMVUserAggregatedActiveSessionsInstantiator
  implements SnapshotData.Instantiator<DMVUserAggregatedActiveSessions>
  {
    /**
     * Factory used through SnapshotData.Instantiator: each call builds one new wrapper around the
     * given row, with no caching.
     */
    @Override
    public DMVUserAggregatedActiveSessions reiffy(RowData row) {
      return new DMVUserAggregatedActiveSessions(row);
    }
  }
  
  //----------------------------------------------------------------------------
  
  //----------------------------------------------------------------------------
  // Member Variables
  //----------------------------------------------------------------------------
  
  private RowData _row;
  
  //----------------------------------------------------------------------------
}
