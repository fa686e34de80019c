/*
 * Supplies int arithmetic to StatisticsAnalyzer, with quotients in double and the sum of squares
 * in a long. The running sum uses Math.addExact, so a total beyond the int range throws
 * ArithmeticException instead of wrapping.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.statistics;

public class IntegerStatisticsAnalyzer extends StatisticsAnalyzer<Integer> {
  private long _sumSqr = 0;

  /**
   * Casting to double first makes 7/2 give 3.5, not 3. A zero divisor gives infinity or NaN
   * instead of ArithmeticException.
   */
  @Override
  protected double divide(Integer a, Integer b) {
    return ((double)a) / b;
  }

  @Override
  protected double divide(Integer a, int b) {
    return ((double)a) / b;
  }

  @Override
  protected Integer multiply(Integer a, Integer b) {
    return a * b;
  }

  @Override
  protected Integer add(Integer a, Integer b) {
    return Math.addExact(a, b);
  }

  @Override
  protected Integer subtract(Integer a, Integer b) {
    return a - b;
  }

  @Override
  protected Integer min(Integer a, Integer b) {
    return Math.min(a, b);
  }

  @Override
  protected Integer max(Integer a, Integer b) {
    return Math.max(a, b);
  }

  @Override
  protected double getSumOfSquares() {
    return _sumSqr;
  }

  @Override
  protected void squareAndAddToSum(Integer x) {
    // Widening to long before multiplying keeps 50000*50000 = 2,500,000,000 from overflowing int.
    _sumSqr += ((long)x) * x;
  }
}
