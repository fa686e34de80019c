/*
 * Publishes math helpers to Gosu as static methods. Nearly all of them delegate to the shared
 * MathLibrary instance, so their results and edge cases come from that library. The only exception
 * is the bitwise and, which is computed here.
 */
package gw.api.util;

import com.elnovio.commons.gosu.libraries.MathLibrary;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;

@PublishInGosu
public class Math {

  @Scriptable(ScriptabilityModifier.ALL)
  public static Number Nz(Number d) {
    return MathLibrary.instance().Nz(d);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Number Nz(Number d, Number nullValue) {
    return MathLibrary.instance().Nz(d, nullValue);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int random(int iMax) {
    // The range of values returned for iMax is decided by MathLibrary.
    return MathLibrary.instance().random(iMax);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean randomBoolean() {
    return MathLibrary.instance().randomBoolean();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static long roundNearest(double d) {
    return MathLibrary.instance().roundNearest(d);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  @gw.lang.Deprecated("Now that Java 1.5 allows negative scale, use " +
          " {@link BigDecimal#setScale(int, java.math.RoundingMode)}.\n" +
          "NOTE WELL that BigDecimal's scale operates in the opposite fashion to this method's roundingLevel -- a positive\n" +
          "scale indicates the number of digits to use on the RIGHT of the decimal dot.  See the javadoc for the full details.")
  public static BigDecimal roundBigDecimal(BigDecimal b, int n) {
    return MathLibrary.instance().roundBigDecimal(b, n);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double roundUp(double d) {
    return MathLibrary.instance().roundUp(d);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double roundDown(double d) {
    return MathLibrary.instance().roundDown(d);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double abs(double d) {
    return MathLibrary.instance().abs(d);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double min(double d1, double d2) {
    return MathLibrary.instance().min(d1, d2);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double max(double d1, double d2) {
    return MathLibrary.instance().max(d1, d2);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double pow(double base, double exp) {
    return MathLibrary.instance().pow(base, exp);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double log(double d) {
    return MathLibrary.instance().log(d);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static double sqrt(double d) {
    return MathLibrary.instance().sqrt(d);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int and(int x1, int x2) {
    // Bitwise and of the two ints, for example and(6, 3) is binary 110 & 011 = 010, which is 2.
    return x1 & x2;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static java.lang.Math getJavaMath() {
    // Gives scripts access to the platform's java.lang.Math for functions not wrapped here.
    return MathLibrary.instance().getJavaMath();
  }
}
