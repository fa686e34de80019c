/*
 * Writes int, short and byte values as JSON int nodes and reads text back as Integer.
 * trimTrailingZeros first strips an all-zero fraction so that "7.0" is read as 7. That helper is
 * public and is also used by LongJsonDataConverter.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class IntegerJsonDataConverter extends BaseJsonDataConverter
{
  public static final IntegerJsonDataConverter INSTANCE = new IntegerJsonDataConverter();

  private IntegerJsonDataConverter()
  {
    super(JavaTypes.INTEGER(),
            JavaTypes.pINT(), JavaTypes.INTEGER(),
            JavaTypes.pBYTE(), JavaTypes.BYTE(),
            JavaTypes.pSHORT(), JavaTypes.SHORT());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    // Short and Byte widen to int without loss, so all three can share the IntNode output.
    return value instanceof Integer || value instanceof Short || value instanceof Byte;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : IntNode.valueOf(((Number) value).intValue());
  }

  @Override
  public Integer stringToObject(String stringValue)
  {
    try {
      // Overflow such as "3000000000", or a real fraction such as "7.5", makes parseInt throw,
      // which becomes the conversion error. A null string fails inside trimTrailingZeros and is
      // caught the same way.
      return Integer.parseInt(trimTrailingZeros(stringValue));
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.IntegerJsonDataConverterError");
    }
  }

  /**
   * Only the text after the last '.' is checked. "42.000" becomes "42", "42." becomes "42", and
   * "42.05" or "1e3" is returned unchanged. ".0" becomes an empty string, which parseInt then
   * rejects.
   */
  public static String trimTrailingZeros(String stringValue)
  {
    if (!stringValue.contains(".")) {
      return stringValue;
    }

    int lastIndex = stringValue.lastIndexOf('.');
    for (int i = lastIndex + 1; i < stringValue.length(); i++) {
      if (stringValue.charAt(i) != '0') {
        return stringValue;
      }
    }

    return stringValue.substring(0, lastIndex);
  }
}
