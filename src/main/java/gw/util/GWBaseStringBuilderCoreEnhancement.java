/*
 * Conditional appends on a StringBuilder, each returning the same builder for chaining, plus an
 * emptiness test that ignores surrounding whitespace.
 */
package gw.util;

import gw.lang.enhancements.CoreStringEnhancement;

import manifold.internal.runtime.Bootstrap;

public class GWBaseStringBuilderCoreEnhancement
{
  private static StringBuilder ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static StringBuilder appendIf(StringBuilder $that$, boolean condition, String string) {
    if (condition) {
      $that$.append(string);
    }
    return $that$;
  }

  public static StringBuilder appendUnless(StringBuilder $that$, boolean condition, String string) {
    if (!condition) {
      $that$.append(string);
    }
    return $that$;
  }

  public static StringBuilder appendIfHasContent(StringBuilder $that$, String delimiter, String string) {
    if (string != null && CoreStringEnhancement.isHasContent(string)) {
      // The delimiter goes only between pieces: on an empty builder, adding "a" then "b" with ","
      // gives "a,b".
      if ($that$.length() > 0) {
        $that$.append(delimiter);
      }
      $that$.append(string);
    }
    return $that$;
  }

  public static boolean isEmpty(StringBuilder $that$) {
    // A builder holding only spaces, such as "  ", counts as empty.
    String s = $that$.toString().trim();
    return s.equals("");
  }

}
