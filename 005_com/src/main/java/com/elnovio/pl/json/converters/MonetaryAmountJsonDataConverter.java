/*
 * Converts MonetaryAmount values to and from JSON text: writing uses the amount's toString, and
 * reading passes the string to the MonetaryAmount string constructor.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;

public class MonetaryAmountJsonDataConverter extends BaseJsonDataConverter
{
  public static final MonetaryAmountJsonDataConverter INSTANCE = new MonetaryAmountJsonDataConverter();

  private MonetaryAmountJsonDataConverter()
  {
    super( TypeSystem.get( MonetaryAmount.class ), TypeSystem.get( MonetaryAmount.class ) );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof MonetaryAmount;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    return value == null ? null : TextNode.valueOf( ((MonetaryAmount)value).toString() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // Any runtime failure of the constructor on a malformed string is replaced by a
      // JsonDataConversionException that carries only the message key, not the original cause.
      return new MonetaryAmount( stringValue );
    }
    catch( RuntimeException ex )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.MonetaryAmountJsonDataConverterError" );
    }
  }
}
