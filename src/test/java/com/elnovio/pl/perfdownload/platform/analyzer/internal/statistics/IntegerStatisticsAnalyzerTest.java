/*
 * Adding 1 to a running sum of Integer.MAX_VALUE must throw ArithmeticException rather than wrap
 * to a negative sum.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.statistics;

import org.junit.Test;

public class IntegerStatisticsAnalyzerTest {
  @Test(expected = ArithmeticException.class)
  public void sumPastIntRangeFailsInsteadOfWrapping() {
    IntegerStatisticsAnalyzer analyzer = new IntegerStatisticsAnalyzer();
    analyzer.addValue(Integer.MAX_VALUE);
    analyzer.addValue(1);
  }
}
