/*
 * Writes long, int, short and byte values as JSON long nodes and parses text back to Long. It uses
 * the same trailing-zero trimming as the integer converter.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.LongNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class LongJsonDataConverter extends BaseJsonDataConverter
{
  public static final LongJsonDataConverter INSTANCE = new LongJsonDataConverter();

  private LongJsonDataConverter()
  {
    super(JavaTypes.LONG(), JavaTypes.pLONG(), JavaTypes.LONG(),
            JavaTypes.pINT(), JavaTypes.INTEGER(),
            JavaTypes.pBYTE(), JavaTypes.BYTE(),
            JavaTypes.pSHORT(), JavaTypes.SHORT());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    // Integer, Short and Byte are accepted, because each widens to long without loss before going
    // into the LongNode.
    return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : LongNode.valueOf(((Number) value).longValue());
  }

  @Override
  public Long stringToObject(String stringValue)
  {
    try {
      // "5.00" is trimmed to "5" and parses as 5L. Text outside the long range, or with a non-zero
      // fraction, throws and becomes the conversion error.
      return Long.parseLong(IntegerJsonDataConverter.trimTrailingZeros(stringValue));
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.LongJsonDataConverterError");
    }
  }
}
