package gw.datatype;

import com.elnovio.commons.metadata.schema.i18n.CalendarType;

/**
 * The calendar a date data type asks its values to be shown in.
 */
public enum DisplayCalendar {
  GREGORIAN(CalendarType.GREGORIAN),
  JAPANESEIMPERIAL(CalendarType.JAPANESEIMPERIAL);

  private final CalendarType _value;

  DisplayCalendar(CalendarType value) {
    _value = value;
  }

  public CalendarType getValue() {
    return _value;
  }
}
