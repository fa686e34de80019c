/*
 * Converts Boolean values to and from JSON, writing native JSON booleans and parsing only the
 * exact lowercase words.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class BooleanJsonDataConverter extends BaseJsonDataConverter
{
  public static final BooleanJsonDataConverter INSTANCE = new BooleanJsonDataConverter();

  private BooleanJsonDataConverter()
  {
    // Both the boxed and the primitive boolean types are accepted, and the result is always boxed.
    super( JavaTypes.BOOLEAN(), JavaTypes.pBOOLEAN(), JavaTypes.BOOLEAN() );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof Boolean;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    return value == null ? null : BooleanNode.valueOf( (Boolean) value );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    // Matching is exact and case-sensitive, so "TRUE", " true", "1" and null all fall through to
    // the conversion exception.
    if( "false".equals( stringValue ) )
    {
      return Boolean.FALSE;
    }
    else if( "true".equals( stringValue ) )
    {
      return Boolean.TRUE;
    }
    else
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.BooleanJsonDataConverterError" );
    }
  }
}
