/*
 * Maps BigInteger values to decimal JSON text and back through one shared INSTANCE. The value is
 * written as a text node, so digits beyond the long range are kept. Parse failures are rethrown as
 * a JsonDataConversionException.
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
    super(JavaTypes.BIG_INTEGER(), JavaTypes.BIG_INTEGER());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof BigInteger;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : TextNode.valueOf(((BigInteger) value).toString());
  }

  @Override
  public BigInteger stringToObject(String stringValue)
  {
    try {
      // Parses in radix 10 with no fraction part, so "12.0" or "1e3" fails and becomes the
      // conversion error, while "-12" parses.
      return new BigInteger(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.BigIntegerJsonDataConverterError");
    }
  }
}
