/*
 * Keeps a running count, sum, minimum, maximum and sum of squares over values added one at a time,
 * and leaves the arithmetic on N to subclasses. addValue updates every total in one pass, so no
 * values are stored. Mean, variance and standard deviation are worked out from those totals when
 * asked for.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.statistics;

public abstract class StatisticsAnalyzer<N extends Number> {
  private int _count = 0;
  /**
   * Sum, minimum and maximum stay null until the first addValue, so their getters return null for
   * an empty analyzer.
   */
  private N _sum;
  private N _min;
  private N _max;

  protected abstract double divide(N a, N b);

  protected abstract double divide(N a, int b);

  protected abstract N multiply(N a, N b);

  protected abstract N add(N a, N b);

  protected abstract N subtract(N a, N b);

  protected abstract N min(N a, N b);

  protected abstract N max(N a, N b);

  protected abstract double getSumOfSquares();

  protected abstract void squareAndAddToSum(N x);

  public final void addValue(N x) {
    _count++;
    // The first value seeds the sum, minimum and maximum directly, so subclasses never see a null
    // operand here.
    _sum = _sum == null ? x : add(_sum, x);
    squareAndAddToSum(x);
    _min = _min == null ? x : min(x, _min);
    _max = _max == null ? x : max(x, _max);
  }

  public final int getCount() {
    return _count;
  }

  public final N getSum() {
    return _sum;
  }

  public final double getMean() {
    // With no values, the mean is 0.0 rather than a division by zero.
    return _count == 0 ? 0.0 : divide(_sum, _count);
  }

  public final N getMinimum() {
    return _min;
  }

  public final N getMaximum() {
    return _max;
  }

  /**
   * Population variance as mean of squares minus squared mean, e.g. values 2 and 4 give 20/2 - 3*3
   * = 1. abs keeps the result from going slightly negative through rounding. A count of 0 or 1
   * gives 0.
   */
  public final double getVariance() {
    double mean = getMean();
    return _count == 0 || _count == 1 ? 0 : Math.abs(getSumOfSquares() / _count - mean * mean);
  }

  /**
   * The square root of the variance, e.g. 1.0 for values 2 and 4; 0.0 for fewer than two values.
   */
  public final double getStandardDeviation() {
    final double stdDev;
    if (getCount() > 1) {
      stdDev = Math.sqrt(getVariance());
    } else {
      stdDev = 0.0;
    }

    return stdDev;
  }
}
