/*
 * Holds a date widget's date and time formats. Either may be null: a null time format makes the
 * widget date-only, and a null date format with a time format set makes it time-only.
 */
package com.elnovio.pl.web.value;

import gw.i18n.DateTimeFormat;

public class DateValueWidgetConfig extends TextValueWidgetConfig {

  private DateTimeFormat _dateFormat;
  private DateTimeFormat _timeFormat;

  public DateTimeFormat getDateFormat() {
    return _dateFormat;
  }

  public DateTimeFormat getTimeFormat() {
    return _timeFormat;
  }

  @Deprecated
  public void setDateFormat(DateTimeFormat dateFormat) {
    _dateFormat = dateFormat;
  }

  public void setTimeFormat(DateTimeFormat timeFormat) {
    _timeFormat = timeFormat;
  }
  
}
