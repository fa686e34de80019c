package gw.pl.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal helpers. Comparisons ignore scale, so 0 and 0.00 are both zero.
 */
public class BigDecimalUtil {
  public static final BigDecimal ZERO = BigDecimal.ZERO;

  protected BigDecimalUtil() {
  }

  /**
   * False for null.
   */
  public static boolean isZero(BigDecimal value) {
    return value != null && value.signum() == 0;
  }

  public static boolean isNegative(BigDecimal value) {
    return value != null && value.signum() < 0;
  }

  public static BigDecimal roundHalfUp(BigDecimal value, int scale) {
    return value.setScale(scale, RoundingMode.HALF_UP);
  }
}
