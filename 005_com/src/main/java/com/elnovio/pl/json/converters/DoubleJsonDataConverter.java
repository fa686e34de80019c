/*
 * Converts floating-point values to and from JSON numbers. It writes both doubles and floats as
 * double nodes and reads text back as a Double.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class DoubleJsonDataConverter extends BaseJsonDataConverter
{
  public static final DoubleJsonDataConverter INSTANCE = new DoubleJsonDataConverter();

  private DoubleJsonDataConverter()
  {
    // The output is a Double, but boxed and primitive double and float types are all accepted.
    super( JavaTypes.DOUBLE(), JavaTypes.pDOUBLE(), JavaTypes.DOUBLE(),JavaTypes.pFLOAT(), JavaTypes.FLOAT()  );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof Double || value instanceof Float;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // Widening a float goes through Number.doubleValue, so 0.1f is written as 0.10000000149011612
    // rather than 0.1.
    return value == null ? null : DoubleNode.valueOf( ((Number) value).doubleValue() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // parseDouble also accepts forms such as "1e3", "NaN" and text with surrounding whitespace.
      // A null string throws a NullPointerException, which is caught like a NumberFormatException.
      return Double.parseDouble( stringValue );
    }
    catch( RuntimeException e )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.DoubleJsonDataConverterError" );
    }
  }
}
