/*
 * Converts BigInteger values to and from JSON as decimal strings, through one shared instance.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigInteger;

public class BigIntegerJsonDataConverter extends BaseJsonDataConverter
{
  public static final BigIntegerJsonDataConverter INSTANCE = new BigIntegerJsonDataConverter();

  private BigIntegerJsonDataConverter()
  {
    super( JavaTypes.BIG_INTEGER(), JavaTypes.BIG_INTEGER() );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof BigInteger;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // A string node keeps every digit, even for magnitudes beyond the long range, which a JSON
    // number could lose in some readers.
    return value == null ? null : TextNode.valueOf( ((BigInteger) value).toString() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // Malformed text such as "12.5" or "", or a null string, makes the constructor throw a
      // runtime exception, which becomes a conversion exception carrying a message key.
      return new BigInteger( stringValue );
    }
    catch( RuntimeException ex )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.BigIntegerJsonDataConverterError" );
    }
  }
}
