/*
 * Converts Float values to and from JSON numbers, writing float nodes and reading text back as a
 * Float, through one shared instance.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.FloatNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class FloatJsonDataConverter extends BaseJsonDataConverter
{
  public static final FloatJsonDataConverter INSTANCE = new FloatJsonDataConverter();

  private FloatJsonDataConverter()
  {
    super( JavaTypes.FLOAT(), JavaTypes.pFLOAT(), JavaTypes.FLOAT() );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof Float;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // The value is cast to Number rather than Float, although canAcceptValue admits only Float.
    return value == null ? null : FloatNode.valueOf( ((Number) value).floatValue() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // parseFloat rounds to the nearest float, so out-of-range text such as "1e50" yields
      // Infinity instead of an exception.
      return Float.parseFloat( stringValue );
    }
    catch( RuntimeException e )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.FloatJsonDataConverterError" );
    }
  }
}
