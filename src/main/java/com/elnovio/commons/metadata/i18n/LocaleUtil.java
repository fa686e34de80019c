/*
 * Static helpers for underscore-separated locale codes: finding a code's parent, and turning a
 * code into a java.util.Locale.
 */
package com.elnovio.commons.metadata.i18n;

import java.util.Locale;

public class LocaleUtil {

  private LocaleUtil() {
    // No instances of this class
  }

  /**
   * Cuts at the last underscore, e.g. "en_US_POSIX" gives "en_US" and "en" gives null, which ends
   * the factory's fallback loops.
   */
  public static String getParentLocaleCode(String localeCode) {
    int lastUnderscore = localeCode.lastIndexOf('_');
    return lastUnderscore == -1 ? null : localeCode.substring(0, lastUnderscore);
  }

  /**
   * Reads one to three parts as language, country and variant, e.g. "de_CH" gives Locale("de",
   * "CH"). Four or more parts throw.
   */
  public static Locale parseLocaleCode(String localCode) {
      String[] strings = localCode.split("_");
      if (strings.length == 1) {
        return new Locale(strings[0]);
      }
      if (strings.length == 2) {
        return new Locale(strings[0], strings[1]);
      }
      if (strings.length == 3) {
        return new Locale(strings[0], strings[1], strings[2]);
      } else {
        throw new IllegalArgumentException("Unable to parse " + localCode + " as a locale string");
      }
  }
}
