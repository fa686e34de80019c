/*
 * Converts date-only values to and from JSON as year-month-day text; it accepts both
 * java.util.Date and LocalDate when writing and always yields a LocalDate when reading.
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
    // The output type is LocalDate, while Date and LocalDate are both accepted as inputs.
    super( TypeSystem.get( LocalDate.class ), JavaTypes.DATE(), TypeSystem.get( LocalDate.class ) );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof Date || value instanceof LocalDate;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    if( value == null )
    {
      return null;
    }

    int year, month, day;

    // A LocalDate already holds its calendar fields, so it is read directly without any time-zone
    // step.
    if( value instanceof LocalDate )
    {
      LocalDate localDate = (LocalDate)value;

      year = localDate.getYear();
      month = localDate.getMonthValue();
      day = localDate.getDayOfMonth();
    }
    else if( value instanceof Date )
    {
      // For a Date, the year, month and day come from the Calendar built by
      // DateTimeUtil.newCalendar, so that Calendar's time zone decides which day an instant falls
      // on.
      Calendar cal = DateTimeUtil.newCalendar( (Date) value );
      year = cal.get( Calendar.YEAR );
      month = cal.get( Calendar.MONTH ) + 1; // month starts at 0
      day = cal.get( Calendar.DAY_OF_MONTH );
    }
    else
    {
      // Any other type is rejected with an IllegalArgumentException rather than a conversion
      // exception.
      throw new IllegalArgumentException( "Expected a Date or LocaleDate, was a " + value.getClass() );
    }

    // The month and day are zero-padded to two digits, so month 3 and day 7 give "-03-07"; the
    // year is not padded.
    String formattedDate = String.valueOf( year ) + "-"
            + ((month < 10) ? "0" : "") + month + "-"
            + ((day < 10) ? "0" : "") + day;

    return TextNode.valueOf( formattedDate );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // LocalDate.parse expects the ISO local-date form, so text with a time part or an offset is
      // rejected and becomes a conversion exception.
      return LocalDate.parse( stringValue );
    }
    catch( RuntimeException e )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.DateOnlyJsonDataConverterError" );
    }
  }
}
