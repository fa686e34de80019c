/*
 * Serializes CurrencyAmount through its toString form and rebuilds it with the String constructor.
 * One shared INSTANCE is used, and any runtime failure during construction is wrapped as a
 * JsonDataConversionException. A value survives a round trip only if that constructor accepts what
 * toString produces.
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
    super(TypeSystem.get(CurrencyAmount.class), TypeSystem.get(CurrencyAmount.class));
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof CurrencyAmount;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : TextNode.valueOf(((CurrencyAmount) value).toString());
  }

  @Override
  public CurrencyAmount stringToObject(String stringValue)
  {
    try {
      // Every RuntimeException from the constructor is caught, including one caused by a null
      // string, and becomes the same message key.
      return new CurrencyAmount(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.CurrencyAmountJsonDataConverterError");
    }
  }
}
