package com.elnovio.pl.system.util;

import com.elnovio.util.BigDecimalUtil;

import gw.api.financials.IMoney;

import java.math.BigDecimal;

public class NumberUtil {

  /**
   * Determines if a value for a property is negative.
   *
   * @param modelValue the property value as an object.
   * @return <code>true</code> if the value is negative; <code>false</code> otherwise.
   */
  public static boolean isNegative(Object modelValue) {
    boolean negative = false;
    if (modelValue instanceof Double) {
      Double doubleValue = (Double) modelValue;
      // Double.compareTo treats -0.0 as below 0.0, so -0.0 counts as negative. NaN compares
      // greater, so it does not.
      negative = doubleValue.compareTo(new Double("0.00")) < 0;
    } else if (modelValue instanceof java.math.BigDecimal) {
      BigDecimal decValue = (BigDecimal) modelValue;
      negative = BigDecimalUtil.isNegative(decValue);
    } else if (modelValue instanceof Integer) {
      Integer intValue = (Integer) modelValue;
      negative = intValue.intValue() < 0;
    } else if (modelValue instanceof IMoney) {
      BigDecimal decValue = ((IMoney) modelValue).getAmount();
      negative = BigDecimalUtil.isNegative(decValue);
    }
    return negative;
  }

  /**
   * Converts a number to a big decimal.
   *
   * @param value the number to convert.
   * @return the converted value.
   */
  public static BigDecimal toBigDecimal(Number value) {
    BigDecimal result;
    if (value == null) {
      result = null;
    } else if (value instanceof BigDecimal) {
      result = (BigDecimal) value;
    } else if (value instanceof java.lang.Byte
            || value instanceof java.lang.Short
            || value instanceof java.lang.Integer
            || value instanceof java.lang.Long) {
      // Integral types convert exactly through longValue.
      result = BigDecimal.valueOf(value.longValue());
    } else {
      // toString keeps the printed digits, so 0.1f becomes 0.1. A NaN or infinite Double makes the
      // BigDecimal constructor throw NumberFormatException.
      result = new BigDecimal(value.toString());
    }
    return result;
  }

}
