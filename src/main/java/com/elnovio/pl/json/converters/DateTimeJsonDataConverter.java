/*
 * Converts java.util.Date to ISO-8601 timestamp text with milliseconds, using Jackson's
 * ISO8601Utils in both directions. One shared INSTANCE is used, and parse failures become a
 * JsonDataConversionException.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.util.ISO8601Utils;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public class DateTimeJsonDataConverter extends BaseJsonDataConverter
{
  public static final DateTimeJsonDataConverter INSTANCE = new DateTimeJsonDataConverter();

  private DateTimeJsonDataConverter()
  {
    super(JavaTypes.DATE(), JavaTypes.DATE());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof Date;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    final boolean WITH_MILLIS = true;
    // ISO8601Utils.format with this flag writes the instant in UTC with a "Z" suffix and three
    // fraction digits, so the offset the Date was shown in is not kept.
    return value == null ? null : TextNode.valueOf(ISO8601Utils.format((Date) value, WITH_MILLIS));
  }

  @Override
  public Date stringToObject(String stringValue)
  {
    try {
      // Parsing starts at index 0 and accepts offset or "Z" suffixes. Only ParseException is
      // translated here.
      return ISO8601Utils.parse(stringValue, new ParsePosition(0));
    } catch (ParseException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.DateTimeJsonDataConverterError");
    }
  }
}
