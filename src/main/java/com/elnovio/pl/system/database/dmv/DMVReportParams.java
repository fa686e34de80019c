/*
 * Immutable, serializable settings for one DMV report run. Choosing a constructor fixes the mode:
 * either query-store rows for an interval range, or none. getDescription builds a localized
 * display key from these fields.
 */
package com.elnovio.pl.system.database.dmv;

import gw.api.locale.DisplayKey;

import java.io.Serializable;

public class DMVReportParams implements Serializable
{
  private final boolean _includeDBStatistics;
  private final boolean _fetchQueryStoreRows;
  private final long _beginIntervalID;
  private final long _endIntervalID;

  public DMVReportParams( final boolean includeDBStatistics, final long beginIntervalID, final long endIntervalID )
  {
    _includeDBStatistics = includeDBStatistics;
    _fetchQueryStoreRows = true;
    // This is a Java assert, so it is checked only when assertions are enabled. Otherwise begin
    // greater than end is stored as given.
    assert beginIntervalID <= endIntervalID;
    _beginIntervalID = beginIntervalID;
    _endIntervalID = endIntervalID;
  }

  public DMVReportParams( final boolean includeDBStatistics, final boolean fetchQueryStoreRows )
  {
    _includeDBStatistics = includeDBStatistics;
    // This constructor only supports false. Passing true throws, because fetching rows needs the
    // interval IDs that only the other constructor takes.
    if( fetchQueryStoreRows )
    {
      throw new IllegalStateException( "Please specify the begin and end interval times" );
    }
    _fetchQueryStoreRows = false;

    // placeholder interval IDs, no query store rows are fetched
    _beginIntervalID = -2;
    _endIntervalID = -1;
  }

  public String getDescription()
  {
    // Example: stats on, begin 5, end 5 gives the key ending "Single.WithStats" with argument 5.
    // Stats off, begin 3, end 7 gives "Range.WithoutStats" with arguments 3 and 7.
    final String statsKeySuffix = isIncludeDBStatistics() ? ".WithStats" : ".WithoutStats";
    if( !isFetchQueryStoreRows() )
    {
      return DisplayKey.get( "Java.InternalTools.InfoPages.DMV.PerfDownloadDescription.None" + statsKeySuffix );
    }
    else if( getEndIntervalID() - getBeginIntervalID() == 0 )
    {
      return DisplayKey.get( "Java.InternalTools.InfoPages.DMV.PerfDownloadDescription.Single" + statsKeySuffix, getEndIntervalID() );
    }
    else
    {
      return DisplayKey.get( "Java.InternalTools.InfoPages.DMV.PerfDownloadDescription.Range" + statsKeySuffix, getBeginIntervalID(), getEndIntervalID() );
    }
  }

  @SuppressWarnings( "BooleanMethodIsAlwaysInverted" )
  public boolean isIncludeDBStatistics()
  {
    return _includeDBStatistics;
  }

  @SuppressWarnings( "BooleanMethodIsAlwaysInverted" )
  public boolean isFetchQueryStoreRows()
  {
    return _fetchQueryStoreRows;
  }

  public long getBeginIntervalID()
  {
    return _beginIntervalID;
  }

  public long getEndIntervalID()
  {
    return _endIntervalID;
  }
}
