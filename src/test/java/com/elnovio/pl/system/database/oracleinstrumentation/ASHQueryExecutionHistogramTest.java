/*
 * Checks that a histogram whose minimum and maximum are the whole seconds 0 and 1 divides that
 * range into five buckets of width 0.2.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

public class ASHQueryExecutionHistogramTest {

  @Test
  public void wholeSecondMinAndMaxGiveFiveEqualBuckets() {
    ASHQueryExecutionHistogram histogram = new ASHQueryExecutionHistogram("sql1", 10,
        new BigDecimal(0), new BigDecimal(1), new BigDecimal(1),
        null, null, null, null, null, 2, 2, 2, 2, 2);

    // compareTo ignores scale, so 0.2 and 0.20 both pass, whereas BigDecimal equality through
    // assertEquals would reject a different scale.
    assertEquals("bucket width was " + histogram.getRoundedBucketWidth(), 0, new BigDecimal("0.2").compareTo(histogram.getRoundedBucketWidth()));
    BigDecimal[] endPoints = histogram.getBucketEndPoints();
    String[] expected = {"0", "0.2", "0.4", "0.6", "0.8", "1"};
    for (int i = 0; i < expected.length; i++) {
      assertEquals("end point " + i + " was " + endPoints[i], 0, new BigDecimal(expected[i]).compareTo(endPoints[i]));
    }
  }
}
