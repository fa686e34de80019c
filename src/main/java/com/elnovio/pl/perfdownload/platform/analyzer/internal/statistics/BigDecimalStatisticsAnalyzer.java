/*
 * Supplies BigDecimal arithmetic to StatisticsAnalyzer, keeping sum, minimum, maximum and sum of
 * squares exact and converting to double only for quotients and the sum of squares.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.statistics;

import java.math.BigDecimal;
import java.math.MathContext;

public class BigDecimalStatisticsAnalyzer extends StatisticsAnalyzer<BigDecimal> {
  private BigDecimal _sumSqr = BigDecimal.ZERO;

  /**
   * DECIMAL128 rounds to 34 significant digits, so a quotient such as 1/3 does not throw as an
   * unbounded divide would; a zero divisor still throws ArithmeticException.
   */
  @Override
  protected double divide(BigDecimal a, BigDecimal b) {
    return a.divide(b, MathContext.DECIMAL128).doubleValue();
  }

  @Override
  protected double divide(BigDecimal a, int b) {
    return a.divide(new BigDecimal(b), MathContext.DECIMAL128).doubleValue();
  }

  @Override
  protected BigDecimal multiply(BigDecimal a, BigDecimal b) {
    return a.multiply(b);
  }

  @Override
  protected BigDecimal add(BigDecimal a, BigDecimal b) {
    return a.add(b);
  }

  @Override
  protected BigDecimal subtract(BigDecimal a, BigDecimal b) {
    return a.subtract(b);
  }

  @Override
  protected BigDecimal min(BigDecimal a, BigDecimal b) {
    return a.min(b);
  }

  @Override
  protected BigDecimal max(BigDecimal a, BigDecimal b) {
    return a.max(b);
  }

  @Override
  protected double getSumOfSquares() {
    return _sumSqr.doubleValue();
  }

  @Override
  protected void squareAndAddToSum(BigDecimal x) {
    // The product is exact, with no rounding, so the running sum keeps full precision.
    _sumSqr = _sumSqr.add(x.multiply(x));
  }
}
