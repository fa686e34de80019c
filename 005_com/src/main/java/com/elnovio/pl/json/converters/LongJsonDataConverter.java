/*
 * Converts between JSON and long-sized Java values: long, int, short and byte values are written
 * as JSON long nodes. Strings are parsed into Long after the same all-zero fraction trimming the
 * int converter uses, so "42.000" reads as 42.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.LongNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class LongJsonDataConverter extends BaseJsonDataConverter
{
  public static final LongJsonDataConverter INSTANCE = new LongJsonDataConverter();

  private LongJsonDataConverter()
  {
    super( JavaTypes.LONG(), JavaTypes.pLONG(), JavaTypes.LONG(),
           JavaTypes.pINT(), JavaTypes.INTEGER(), JavaTypes.pBYTE(), JavaTypes.BYTE(), JavaTypes.pSHORT(),
           JavaTypes.SHORT() );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // Every accepted type is a Number, so longValue widens Integer, Short and Byte without loss.
    return value == null ? null : LongNode.valueOf( ((Number)value).longValue() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // Values with trailing zeros after a '.', e.g. "0.00", choke
      // java's Long.parseLong(), so we fudge around it a little here.
      stringValue = IntegerJsonDataConverter.trimTrailingZeros( stringValue );
      // Any RuntimeException, including overflow past the long range or a null input, becomes a
      // JsonDataConversionException.
      return Long.parseLong( stringValue );
    }
    catch( RuntimeException ex )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.LongJsonDataConverterError" );
    }
  }
}
