/*
 * Converts between Boolean values and JSON booleans. The boolean type and its primitive form are
 * both passed to the base class. Reading accepts only the exact lowercase words.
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
    super(JavaTypes.BOOLEAN(), JavaTypes.pBOOLEAN(), JavaTypes.BOOLEAN());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof Boolean;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    // Writes a BooleanNode, not text, so the JSON holds a bare true or false.
    return value == null ? null : BooleanNode.valueOf((Boolean) value);
  }

  @Override
  public Boolean stringToObject(String stringValue)
  {
    // The comparison is case-sensitive and starts from the literal, so "TRUE", " true" and null
    // all reach the exception instead of throwing NullPointerException.
    if ("false".equals(stringValue)) {
      return Boolean.FALSE;
    } else if ("true".equals(stringValue)) {
      return Boolean.TRUE;
    } else {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.BooleanJsonDataConverterError");
    }
  }
}
