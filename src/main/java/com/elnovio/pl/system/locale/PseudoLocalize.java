package com.elnovio.pl.system.locale;

/**
 * Pseudo-localization for checking that text shown to users comes from display keys: letters are
 * swapped for accented look-alikes and the text is bracketed, so untranslated or cut-off text
 * stands out. Message arguments such as {0} are left as they are.
 */
public class PseudoLocalize {
  private static final String PLAIN =    "AaCcEeIiNnOoUuYy";
  private static final String ACCENTED = "\u00c5\u00e5\u00c7\u00e7\u00c9\u00e9\u00cd\u00ed\u00d1\u00f1\u00d6\u00f6\u00dc\u00fc\u00dd\u00fd";

  private PseudoLocalize() {
  }

  public static String pseudoString(String str) {
    if (str == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(str.length() + 2);
    sb.append('[');
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      int index = PLAIN.indexOf(c);
      sb.append(index < 0 ? c : ACCENTED.charAt(index));
    }
    sb.append(']');
    return sb.toString();
  }
}
