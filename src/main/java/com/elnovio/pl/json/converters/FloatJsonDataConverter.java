/*
 * Writes Float values as JSON float nodes and parses text back to Float. It uses one shared
 * INSTANCE, and parse failures are wrapped as a JsonDataConversionException.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.FloatNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class FloatJsonDataConverter extends BaseJsonDataConverter
{
  public static final FloatJsonDataConverter INSTANCE = new FloatJsonDataConverter();

  private FloatJsonDataConverter()
  {
    super(JavaTypes.FLOAT(), JavaTypes.pFLOAT(), JavaTypes.FLOAT());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof Float;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : FloatNode.valueOf(((Number) value).floatValue());
  }

  @Override
  public Float stringToObject(String stringValue)
  {
    try {
      // Values beyond float range parse as Infinity instead of failing, and extra digits are
      // rounded to the nearest float.
      return Float.parseFloat(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.FloatJsonDataConverterError");
    }
  }
}
