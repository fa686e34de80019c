/*
 * The first test builds a snapshot from fourteen values, writes it as a CSV line, parses it back
 * and checks the count, the retained space and the size distribution by age. The second has one
 * entry, with age bucket 0 empty and bucket 1 holding it, so the middle entry lies in bucket 1.
 * The third uses a clock ticker stuck at zero: it records one hit, slides the window, records two
 * more hits, slides again, and expects two snapshots with the first holding two cumulative hits.
 */
package com.elnovio.pl.system.cache2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A snapshot written with getCSVLine reads back with parseCSVLine, and the median age is the
 * bucket that holds the middle entry. A window of one minute slides past its only snapshot.
 */
public class CacheStatisticsSnapshotTest {

  @Test
  public void csvLineReadsBack() {
    CacheStatisticsSnapshot snapshot =
        new CacheStatisticsSnapshot(5, 2048, new int[] {3, 4}, 10, 2, 6, 1, 0, 0, 0, 0, 0, 0, 0);

    CacheStatisticsSnapshot parsed = CacheStatisticsSnapshot.parseCSVLine(snapshot.getCSVLine());

    assertEquals(5, parsed.getNumInCache());
    assertEquals(2048, parsed.getSpaceRetained());
    assertArrayEquals(new int[] {3, 4}, parsed.getSizeDistributionByAgeFromCurrentTime());
  }

  @Test
  public void medianAgeIsTheBucketHoldingTheMiddleEntry() {
    // One entry in the cache and distribution {0, 1}: counting buckets up to the middle entry
    // passes the empty bucket 0 and lands on bucket 1.
    CacheStatisticsSnapshot snapshot =
        new CacheStatisticsSnapshot(1, 0, new int[] {0, 1}, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    assertEquals(1, snapshot.getMedianAge());
  }

  @Test
  public void oneMinuteWindowSlidesPastItsOnlySnapshot() {
    // Both tick and absolute time stay at zero, so any movement of the window comes only from the
    // explicit slide calls.
    CentipedeCacheStatistics statistics = new CentipedeCacheStatistics(new ICacheClockTicker() {
      public byte getCurrentTick() {
        return 0;
      }

      public long getAbsoluteTime() {
        return 0;
      }
    }, 1, false);
    ConcurrentDoublyLinkedList[] lists = new ConcurrentDoublyLinkedList[2];
    statistics.incrementNumHits();
    statistics.slideStatisticsWindow(0, 0, (byte) 0, lists);
    statistics.incrementNumHits();
    statistics.incrementNumHits();

    statistics.slideStatisticsWindow(0, 0, (byte) 0, lists);

    CacheStatisticsSnapshot[] snapshots = statistics.getStatisticsSnapshots(0, 0, (byte) 0, lists);
    assertEquals(2, snapshots.length);
    assertEquals(2, snapshots[0].getCumulativeNumHits());
    statistics.stopStatistics();
  }
}
