/*
 * Holds a locale's short, medium and long time patterns and derives from the short one whether
 * times use a 12-hour clock.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.TimeFormatNode;

public class GWTimeFormat {
  private String _short;
  private String _medium;
  private String _long;
  private boolean _use12HourClock;

  public GWTimeFormat(TimeFormatNode t) {
    _short = t.getShort();
    _medium = t.getMedium();
    _long = t.getLong();
    // 'a' is the AM/PM marker, so "h:mm a" gives true and "HH:mm" gives false.
    _use12HourClock = _short.indexOf('a') > -1;
  }

  public String getShort() {
    return _short;
  }

  public String getMedium() {
    return _medium;
  }

  public String getLong() {
    return _long;
  }
  
  public boolean isUse12HourClock() {
    return _use12HourClock;
  }
}
