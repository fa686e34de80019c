/*
 * Serializes MonetaryAmount through its toString text and rebuilds it with the String constructor.
 * It uses one shared INSTANCE, and construction failures are wrapped as a
 * JsonDataConversionException.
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
    super(TypeSystem.get(MonetaryAmount.class), TypeSystem.get(MonetaryAmount.class));
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof MonetaryAmount;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    // Whatever toString produces is what the String constructor below receives on read, so the two
    // formats must stay compatible for values to round-trip.
    return value == null ? null : TextNode.valueOf(((MonetaryAmount) value).toString());
  }

  @Override
  public MonetaryAmount stringToObject(String stringValue)
  {
    try {
      // Any RuntimeException from the constructor, including one caused by a null string, is
      // reported under this converter's message key.
      return new MonetaryAmount(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.MonetaryAmountJsonDataConverterError");
    }
  }
}
