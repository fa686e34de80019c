/*
 * Formats LocalDate or Date values as year-month-day text and parses that text back into a
 * LocalDate. Dates are first split into year, month and day, then zero-padded by hand. Reading
 * always yields LocalDate, even when a Date was written.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

public class DateOnlyJsonDataConverter extends BaseJsonDataConverter
{
  public static final DateOnlyJsonDataConverter INSTANCE = new DateOnlyJsonDataConverter();

  private DateOnlyJsonDataConverter()
  {
    super(TypeSystem.get(LocalDate.class), JavaTypes.DATE(), TypeSystem.get(LocalDate.class));
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof Date || value instanceof LocalDate;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    if (value == null) {
      return null;
    }

    int year, month, day;

    if (value instanceof LocalDate) {
      LocalDate localDate = (LocalDate) value;
      year = localDate.getYear();
      month = localDate.getMonthValue();
      day = localDate.getDayOfMonth();
    } else if (value instanceof Date) {
      // The calendar is built by DateTimeUtil, so the fields read here depend on how it sets that
      // calendar up. Calendar.MONTH counts from 0, which is why 1 is added: January comes back as
      // 0 and is written as "01".
      Calendar cal = DateTimeUtil.newCalendar((Date) value);
      year = cal.get(Calendar.YEAR);
      month = cal.get(Calendar.MONTH) + 1;
      day = cal.get(Calendar.DAY_OF_MONTH);
    } else {
      throw new IllegalArgumentException("Expected a Date or LocaleDate, was a " + value.getClass());
    }

    // The year is padded to four digits. For example, year 5, month 3, day 7 gives "0005-03-07",
    // and year 987 gives "0987". A negative year such as -5 gets no prefix and is written as "-5".
    String formattedDate = (year < 1000 ? (year < 100 ? (year < 10 ? (year < 0 ? "" : "000") : "00" ) : "0") : "") + String.valueOf(year)
        + "-"
        + (month < 10 ? "0" : "") + month
        + "-"
        + (day < 10 ? "0" : "") + day;
    return TextNode.valueOf(formattedDate);
  }

  @Override
  public LocalDate stringToObject(String stringValue)
  {
    try {
        // LocalDate.parse expects the ISO form, for example "0987-03-07". Any runtime failure,
        // including one from a null string, is turned into the conversion error.
        return LocalDate.parse(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.DateOnlyJsonDataConverterError");
    }
  }
}
