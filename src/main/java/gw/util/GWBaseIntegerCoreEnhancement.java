/*
 * Parity checks on an Integer given as the first argument; a null argument throws
 * NullPointerException from both.
 */
package gw.util;

import manifold.internal.runtime.Bootstrap;

public class GWBaseIntegerCoreEnhancement {

  private static Integer ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static boolean isEven(Integer $that$) {
    // Comparing with zero also works for negatives, since -3 % 2 is -1.
    return $that$.intValue() % 2 == 0;
  }

  public static boolean isOdd(Integer $that$) {
    if ($that$ == null) {
      throw new NullPointerException();
    }
    return !isEven($that$);
  }

}
