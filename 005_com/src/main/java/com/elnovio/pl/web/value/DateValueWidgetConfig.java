package com.elnovio.pl.web.value;

import gw.i18n.DateTimeFormat;

/**
 * Config for a date input; holds the date and time formats used by the widget.
 */
public class DateValueWidgetConfig extends TextValueWidgetConfig {
  private DateTimeFormat _dateFormat;
  private DateTimeFormat _timeFormat;

  public DateTimeFormat getDateFormat() {
    return _dateFormat;
  }

  public DateTimeFormat getTimeFormat() {
    return _timeFormat;
  }

  /**
   * Same rules as the widget: no time format means date only, and a time format without a date
   * format means time only.
   */
  private boolean isDateOnly() {
    return this.getTimeFormat() == null;
  }

  boolean isTimeOnly() {
    return this.getDateFormat() == null && this.getTimeFormat() != null;
  }

  @Deprecated
  public void setDateFormat(DateTimeFormat dateFormat) {
    _dateFormat = dateFormat;
  }

  public void setTimeFormat(DateTimeFormat timeFormat) {
    _timeFormat = timeFormat;
  }
}
