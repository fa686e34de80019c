package com.elnovio.commons.util;

import gw.api.util.Range;

import java.math.BigDecimal;

/**
 * Ranges of numbers that data types constrain their values to.
 */
public class NumberRanges {
  public static final Range<BigDecimal> POSITIVE_DECIMAL = Range.after(BigDecimal.ZERO);
  public static final Range<BigDecimal> NON_NEGATIVE_DECIMAL = Range.from(BigDecimal.ZERO);
  public static final Range<Integer> POSITIVE_INTEGER = Range.after(0);
  public static final Range<Integer> NON_NEGATIVE_INTEGER = Range.from(0);

  private NumberRanges() {
  }
}
