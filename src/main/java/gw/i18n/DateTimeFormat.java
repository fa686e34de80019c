/*
 * Lists the date and time format styles published to Gosu; three styles are scriptable, and a
 * lookup maps a name to a style.
 */
package gw.i18n;

import java.util.Locale;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public enum DateTimeFormat {

  @Scriptable
  SHORT,
  @Scriptable
  MEDIUM,
  @Scriptable
  LONG,
  /**
   * The fixed-width pattern typed into editable date inputs (GWDateFormat/GWTimeFormat getInputFormat).
   */
  INPUT_FORMAT;

  @Scriptable
  static public DateTimeFormat getByName( String name ) {
    DateTimeFormat result;
    try {
      // Case does not matter, so "medium" gives MEDIUM; a name that matches no constant gives
      // null.
      result = valueOf(name.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      result = null;
    }
    return result;
  }
}
