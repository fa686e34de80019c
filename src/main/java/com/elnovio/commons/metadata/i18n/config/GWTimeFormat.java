/*
 * Holds short, medium and long time patterns, taken from a configuration node or, where the node
 * gives none, from ICU's time patterns for a calendar and locale. From the short pattern it
 * derives whether a 12-hour clock is used (any 'a' in it) and an input mask with two-letter fields
 * and no seconds. The three-string constructor skips the mask, so getInputFormat returns null for
 * it.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.TimeFormatNode;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

public class GWTimeFormat
{
  private String _short;
  private String _medium;
  private String _long;
  private String _inputMask;
  private boolean _use12HourClock;

  public GWTimeFormat(TimeFormatNode timeFormatNode)
  {
    // The node and its short pattern must be non-null, since the clock flag and the mask read it.
    _short = timeFormatNode.getShort();
    _medium = timeFormatNode.getMedium();
    _long = timeFormatNode.getLong();
    _use12HourClock = _short.indexOf( 'a' ) > -1;
    extractExtShort();
  }

  public GWTimeFormat(TimeFormatNode timeFormatNode, Calendar cal, ULocale uLocale ) {
    if( timeFormatNode == null ) {
      setupICUPatterns(cal, uLocale);
    } else {
      // Each style the node leaves null falls back to ICU's time pattern for that style.
      _short = timeFormatNode.getShort() != null ? timeFormatNode.getShort() : getICUDatePattern(cal, uLocale, DateFormat.SHORT);
      _medium = timeFormatNode.getMedium() != null ? timeFormatNode.getMedium() : getICUDatePattern(cal, uLocale, DateFormat.MEDIUM);
      _long = timeFormatNode.getLong() != null ? timeFormatNode.getLong() : getICUDatePattern(cal, uLocale, DateFormat.LONG);
    }
    _use12HourClock = _short.indexOf( 'a' ) > -1;
    extractExtShort();
  }

  public GWTimeFormat(String _short, String _medium, String _long)
  {
    this._short = _short;
    this._medium = _medium;
    this._long = _long;
    this._use12HourClock = _short.indexOf( 'a' ) > -1;
  }

  private void setupICUPatterns(Calendar cal, ULocale uLocale) {
    _long = getICUDatePattern(cal, uLocale, DateFormat.LONG);
    _medium = getICUDatePattern(cal, uLocale, DateFormat.MEDIUM);
    _short = getICUDatePattern(cal, uLocale, DateFormat.SHORT);
  }

  private String getICUDatePattern(Calendar cal, ULocale uLocale, int dateFormat) {
    // Uses ICU's time-only formatter for the given style and reads its pattern back through
    // SimpleDateFormat.
    DateFormat icuDateFormat = DateFormat.getTimeInstance( cal, dateFormat, uLocale );
    return ((SimpleDateFormat)icuDateFormat).toPattern();
  }

  private void extractExtShort() {
    // Drops quoted literals, collapses whitespace, widens hour, minute and am/pm runs to two
    // letters, and removes seconds with their separator, e.g. 'h:mm:ss a' becomes 'hh:mm aa'.
    _inputMask = _short.replaceAll( "'([^'])*'", "" ).replaceAll( "\\s+", " " ).replaceAll( "H+", "HH" ).replaceAll( "h+", "hh" ).
      replaceAll( "m+", "mm" ).replaceAll( "a+", "aa" ).replaceAll( "[ \\-.:]+s+", "" ).trim();
  }

  public GWTimeFormat( Calendar cal, ULocale uLocale ) {
    setupICUPatterns(cal, uLocale);
    _use12HourClock = _short.indexOf( 'a' ) > -1;
    extractExtShort();
  }

  public String getShort()
  {
    return _short;
  }

  public String getMedium()
  {
    return _medium;
  }

  public String getLong()
  {
    return _long;
  }

  public String getInputFormat()
  {
    return _inputMask;
  }

  public boolean isUse12HourClock()
  {
    return _use12HourClock;
  }
}
