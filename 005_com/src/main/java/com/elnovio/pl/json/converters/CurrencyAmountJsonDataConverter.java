/*
 * Converts CurrencyAmount values to and from JSON strings, using the amount's string form for
 * output and its string constructor for input, through one shared instance.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.api.financials.CurrencyAmount;
import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.TypeSystem;

public class CurrencyAmountJsonDataConverter extends BaseJsonDataConverter
{
  public static final CurrencyAmountJsonDataConverter INSTANCE = new CurrencyAmountJsonDataConverter();

  private CurrencyAmountJsonDataConverter()
  {
    super( TypeSystem.get( CurrencyAmount.class ), TypeSystem.get( CurrencyAmount.class ) );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof CurrencyAmount;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // The text written is whatever CurrencyAmount.toString produces.
    return value == null ? null : TextNode.valueOf( ((CurrencyAmount) value).toString() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // Parsing is delegated to the CurrencyAmount string constructor, and any runtime exception
      // it throws is replaced by a conversion exception carrying a message key.
      return new CurrencyAmount( stringValue );
    }
    catch( RuntimeException e )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.CurrencyAmountJsonDataConverterError" );
    }
  }
}
