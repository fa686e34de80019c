/*
 * Maps BigDecimal values to JSON text and back through one shared INSTANCE, because the
 * constructor is private. Values are written as text nodes rather than numeric ones. Any parse
 * failure on read is rethrown as a JsonDataConversionException with a message key.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;

public class BigDecimalJsonDataConverter extends BaseJsonDataConverter
{
  public static final BigDecimalJsonDataConverter INSTANCE = new BigDecimalJsonDataConverter();

  private BigDecimalJsonDataConverter()
  {
    super(JavaTypes.BIG_DECIMAL(), JavaTypes.BIG_DECIMAL());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof BigDecimal;
  }

  /**
   * toPlainString never uses exponent notation, so a value created from "1E+3" is written as
   * "1000". A null value gives a null node instead of a JSON null node.
   */
  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : TextNode.valueOf(((BigDecimal) value).toPlainString());
  }

  @Override
  public BigDecimal stringToObject(String stringValue)
  {
    // NumberFormatException, and the NullPointerException from a null string, are both
    // RuntimeExceptions, so both become the conversion error.
    try {
      return new BigDecimal(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.BigDecimalJsonDataConverterError");
    }
  }
}
