package com.elnovio.pl.system.util;

import com.elnovio.util.ArgCheck;

import gw.api.util.StringUtil;

/**
 * Utility methods for handling percentages.
 */
public class PercentFormatUtil {

  private PercentFormatUtil() {
  }

  /**
   * Formats a value as a percent string. For example, given <code>8.25</code>, this returns <code>"8.25%"</code>.
   *
   * @param points the percent value as a wholenumber. For example, a value of <code>82.5</code> would return <code>"82.5%"</code>.
   * @return the percent value formatted as a string.
   */
  public static String formatPercentagePoints(Number points) {
    ArgCheck.nonNull(points, "points");
    // Points are divided by 100 first, so 8.25 becomes 0.0825 before formatting with the "percent"
    // format.
    return formatPercentageValue(getValueFromPoints(points));
  }

  /**
   * Formats a value as a percent string. For example, given <code>.0825</code>, this returns <code>"8.25%"</code>.
   *
   * @param value the percent value as a part of 1. For example, a value of <code>.825</code> would return <code>"82.5%"</code>.
   * @return the percent value formatted as a string.
   */
  public static String formatPercentageValue(Number   value)
  {
    ArgCheck.nonNull(value, "value");
    return formatPercentageValue(value, "percent");
  }   
  
  /**
   * Formats a value as a percent string. For example, given <code>8.25</code>, this returns <code>"8.25%"</code>.
   *
   * @param points        the percent value as a wholenumber. For example, a <code>points</code> of <code>82.5</code> would return <code>"82.5%"</code>.
   * @param decimalPlaces the number of decimal places to include when formatting.
   * @return the percent value formatted as a string using the <code>decimalPlaces</code> decimal points.
   */
  public static String formatPercentagePoints(Number points, int decimalPlaces) {
    ArgCheck.nonNull(points, "points");
    return formatPercentageValue(getValueFromPoints(points), decimalPlaces);
  }

  /**
   * Formats a value as a percent string. For example, given <code>.0825</code>, this returns <code>"8.25%"</code>.
   *
   * @param value         the percent value as a part of <code>1</code>. For example, a value of <code>.825</code> would return <code>"82.5%"</code>.
   * @param decimalPlaces the number of decimal places to include when formatting.
   * @return the percent value formatted as a string using the <code>decimalPlaces</code> decimal points.
   */
  public static String formatPercentageValue(Number   value,
                                             int decimalPlaces) {
    ArgCheck.nonNull(value, "value");
    // Negative decimalPlaces are rejected; zero is allowed.
    ArgCheck.greaterThanOrEqual(decimalPlaces, 0, "decimalPlaces");
    
    // Builds the pattern. For example, decimalPlaces 2 gives "#.00%" and 0 gives "#%".
    StringBuffer formatBuf = new StringBuffer();
    formatBuf.append('#');
    if (decimalPlaces > 0) {
      formatBuf.append('.');
      for (int i = 0; i < decimalPlaces; i++) {
        formatBuf.append('0');
      }
    }
    formatBuf.append('%');
    return formatPercentageValue(value, formatBuf.toString());
  }

  private static String formatPercentageValue(Number   value, String   format) {
    // Every Number is reduced to a Double, so BigDecimal digits beyond double precision are lost.
    Double    d = (value instanceof Double) ? (Double) value : new Double(value.doubleValue());    
    return  StringUtil.formatNumber(d, format);
  }

  private static Double getValueFromPoints(Number points) {
    // The division is done in double, so 8.25 becomes the nearest double to 0.0825, not exactly
    // 0.0825.
    return new Double(points.doubleValue() / 100.0);
  }
}
