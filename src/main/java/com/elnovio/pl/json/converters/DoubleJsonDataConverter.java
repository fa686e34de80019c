/*
 * Writes Double or Float values as JSON doubles and reads text back as a Double. The boxed and
 * primitive float types are registered along with the double types.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class DoubleJsonDataConverter extends BaseJsonDataConverter
{
  public static final DoubleJsonDataConverter INSTANCE = new DoubleJsonDataConverter();

  private DoubleJsonDataConverter()
  {
    super(JavaTypes.DOUBLE(), JavaTypes.pDOUBLE(), JavaTypes.DOUBLE(), JavaTypes.pFLOAT(), JavaTypes.FLOAT());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    // Float is accepted too, and it is widened when written, so 0.1f becomes 0.10000000149011612
    // in the JSON.
    return value instanceof Double || value instanceof Float;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : DoubleNode.valueOf(((Number) value).doubleValue());
  }

  @Override
  public Double stringToObject(String stringValue)
  {
    try {
      // parseDouble also accepts "NaN", "Infinity" and surrounding whitespace. A null string
      // throws NullPointerException, which is caught as a RuntimeException.
      return Double.parseDouble(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.DoubleJsonDataConverterError");
    }
  }
}
