/*
 * Supplies primitive double arithmetic to StatisticsAnalyzer. Results follow IEEE rules, so
 * dividing by zero yields infinity or NaN instead of throwing, and very large totals become
 * infinity rather than raising an error.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.statistics;

public class DoubleStatisticsAnalyzer extends StatisticsAnalyzer<Double> {
  private double _sumSqr = 0.0;

  @Override
  protected double divide(Double a, Double b) {
    return a / b;
  }

  @Override
  protected double divide(Double a, int b) {
    return a / b;
  }

  @Override
  protected Double multiply(Double a, Double b) {
    return a * b;
  }

  @Override
  protected Double add(Double a, Double b) {
    return a + b;
  }

  @Override
  protected Double subtract(Double a, Double b) {
    return a - b;
  }

  @Override
  protected Double min(Double a, Double b) {
    // Math.min returns NaN if either value is NaN, so one NaN input sticks in the minimum.
    return Math.min(a, b);
  }

  @Override
  protected Double max(Double a, Double b) {
    return Math.max(a, b);
  }

  @Override
  protected double getSumOfSquares() {
    return _sumSqr;
  }

  @Override
  protected void squareAndAddToSum(Double x) {
    // Squared in double, so the total can lose low digits once it grows large.
    _sumSqr += x * x;
  }
}
