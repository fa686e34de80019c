/*
 * Converts times of day between JSON text and Java: LocalTime and Date values are both written as
 * "HH:mm:ss.SSS" text, and reading yields a LocalTime parsed from ISO time text. Only the hour,
 * minute, second and millisecond of a Date are used, so its date part is dropped.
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
    super( TypeSystem.get( LocalTime.class ), JavaTypes.DATE(), TypeSystem.get( LocalTime.class ) );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof Date || value instanceof LocalTime;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    if( value == null )
    {
      return null;
    }

    int hour, minute, second, millis;
    if( value instanceof LocalTime )
    {
      LocalTime localTime = (LocalTime)value;
      hour = localTime.getHour();
      minute = localTime.getMinute();
      second = localTime.getSecond();
      // Nanoseconds are truncated, not rounded, to milliseconds: 123_456_789 nanos gives 123.
      millis = localTime.getNano() / 1_000_000;
    }
    else if( value instanceof Date )
    {
      // The Date's fields are read from the Calendar that DateTimeUtil.newCalendar builds, so the
      // hour follows that calendar's time zone.
      Calendar cal = DateTimeUtil.newCalendar( (Date)value );
      hour = cal.get( Calendar.HOUR_OF_DAY );
      minute = cal.get( Calendar.MINUTE );
      second = cal.get( Calendar.SECOND );
      millis = cal.get( Calendar.MILLISECOND );
    }
    else
    {
      throw new IllegalArgumentException( "Expected a Date or LocalTime, got a " + value.getClass() );
    }

    // Each field is zero-padded by hand, and millis get up to two leading zeros: 9:05:07 with 42
    // ms gives "09:05:07.042", and 7 ms gives ".007".
    String formattedTime = (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":" +
                           (second < 10 ? "0" : "") + second + "." + (millis < 10 ? "0" : "") +
                           (millis < 100 ? "0" : "") + millis;
    return TextNode.valueOf( formattedTime );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      return LocalTime.parse( stringValue );
    }
    catch( DateTimeParseException ex )
    {
      // Only DateTimeParseException is translated; any other exception leaves this method
      // unchanged.
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.TimeOnlyJsonDataConverterError" );
    }
  }
}
