package com.elnovio.pl.system.cache2.impl;

import com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshot;
import com.elnovio.pl.system.cache2.gen.CacheStatisticsRollupSnapshotStub;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.Date;

public class CacheStatisticsRollupSnapshotImpl extends CacheStatisticsRollupSnapshotStub implements CacheStatisticsRollupSnapshot
{
  /** Column header for CSV export of cache statistics rollup snapshots. */
  public static String getCSVHeader()
  {
    return new StringBuilder()
      .append( PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_TimeOfDay.localize() ).append( "," )
      .append( PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_SpaceRetained.localize() ).append( "," )
      .append( PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Hits.localize() ).append( "," )
      .append( PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Misses.localize() ).append( "," )
      .append( PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumMissesBecauseEvictedWhenCacheFull.localize() )
      .append( "\n" )
      .toString();
  }

  /** Get a line of comma-separated data for CSV export of cache statistics snapshots. */
  public String getCSVLine() {
    // Average space retained must not be null, since the division unboxes it. Integer division
    // reports whole units of 1024, so 1536 becomes 1 and 1023 becomes 0.
    return getCSVLineInternal(
      getSliceTimestamp(),
      getAverageSpaceRetained() / 1024,
      getAverageNumHits(),
      getAverageNumMisses(),
      getAverageNumMissesWhenCacheFull() );
  }

  /**
   * Field order must match getCSVHeader: time, space, hits, misses, then misses when the cache is
   * full. Null Long values are written as the text "null".
   */
  public static String getCSVLineInternal(
    Date sliceTimestamp,
    Long averageSpaceRetained,
    Long averageNumHits,
    Long averageNumMisses,
    Long averageNumMissesWhenCacheFull )
  {
    // A size of 50 chars is just a ballpark guess; the builder grows if it is too small.
    StringBuilder line = new StringBuilder( 50 );
    // Each line ends with a newline, so callers can concatenate lines after the header without
    // adding separators.
    line
      .append( DATE_FORMAT_FOR_CSV.format(sliceTimestamp) ).append( "," )
      .append( averageSpaceRetained ).append( "," )
      .append( averageNumHits ).append( "," )
      .append( averageNumMisses ).append( "," )
      .append( averageNumMissesWhenCacheFull ).append( "\n" );
    return line.toString();
  }
}
