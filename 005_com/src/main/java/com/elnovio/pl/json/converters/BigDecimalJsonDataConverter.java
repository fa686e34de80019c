/*
 * Converts BigDecimal values to and from JSON, writing them as JSON strings rather than JSON
 * numbers and reading them back from text, through one shared instance.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;

public class BigDecimalJsonDataConverter extends BaseJsonDataConverter
{
  public static final BigDecimalJsonDataConverter  INSTANCE = new BigDecimalJsonDataConverter();

  private BigDecimalJsonDataConverter()
  {
    super( JavaTypes.BIG_DECIMAL(), JavaTypes.BIG_DECIMAL() );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof BigDecimal;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // toPlainString never uses exponent notation, so a value with unscaled value 1 and scale -3 is
    // written as "1000" rather than "1E+3".
    return value == null ? null : TextNode.valueOf( ((BigDecimal) value).toPlainString() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // Any runtime failure, including malformed text or a null string, is rethrown as a
      // JsonDataConversionException carrying only a message key.
      return new BigDecimal( stringValue );
    }
    catch( RuntimeException ex )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.BigDecimalJsonDataConverterError" );
    }
  }
}
