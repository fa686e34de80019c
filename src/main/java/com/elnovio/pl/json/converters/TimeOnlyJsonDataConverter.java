/*
 * Formats LocalTime or Date values as hour:minute:second.millis text and parses such text back
 * into LocalTime. Each value is split into four int fields and padded by hand. Reading always
 * produces a LocalTime, even when a Date was written.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;

public class TimeOnlyJsonDataConverter extends BaseJsonDataConverter
{
  public static final TimeOnlyJsonDataConverter INSTANCE = new TimeOnlyJsonDataConverter();

  private TimeOnlyJsonDataConverter()
  {
    super(TypeSystem.get(LocalTime.class), JavaTypes.DATE(), TypeSystem.get(LocalTime.class));
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof Date || value instanceof LocalTime;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    if (value == null) {
      return null;
    }

    int hour;
    int minute;
    int second;
    int millis;

    if (value instanceof LocalTime) {
      LocalTime localTime = (LocalTime) value;
      hour = localTime.getHour();
      minute = localTime.getMinute();
      second = localTime.getSecond();
      // Nanoseconds are truncated, not rounded, to milliseconds. For example, 123999999 nanos
      // becomes 123.
      millis = localTime.getNano() / (1000 * 1000);
    } else if (value instanceof Date) {
      // The calendar comes from DateTimeUtil, so the hour read here depends on how it sets that
      // calendar up. Any date part of the Date is ignored.
      final Calendar cal = DateTimeUtil.newCalendar((Date) value);
      hour = cal.get(Calendar.HOUR_OF_DAY);
      minute = cal.get(Calendar.MINUTE);
      second = cal.get(Calendar.SECOND);
      millis = cal.get(Calendar.MILLISECOND);
    } else {
      throw new IllegalArgumentException("Expected a Date or LocalTime, got a " + value.getClass());
    }

    // Hour, minute and second get one leading zero below 10. Milliseconds get up to two: 7 gives
    // "007", 45 gives "045" and 123 stays "123". The output always has a fraction, for example
    // "09:05:03.007".
    String formattedTime = (hour < 10 ? "0" : "") + hour
        + ':'
        + (minute < 10 ? "0" : "") + minute
        + ':'
        + (second < 10 ? "0" : "") + second
        + '.'
        + (millis < 10 ? "0" : "") + (millis < 100 ? "0" : "") + millis;
    return TextNode.valueOf(formattedTime);
  }

  @Override
  public LocalTime stringToObject(String stringValue)
  {
    try {
      // LocalTime.parse also accepts shorter forms such as "09:05" and up to nine fraction digits.
      // Only DateTimeParseException is translated into the conversion error.
      return LocalTime.parse(stringValue);
    } catch (DateTimeParseException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.TimeOnlyJsonDataConverterError");
    }
  }
}
