/*
 * Passes String values through as JSON text nodes. Reading returns the input unchanged, so it
 * never raises a conversion error.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.lang.reflect.java.JavaTypes;

public class StringJsonDataConverter extends BaseJsonDataConverter
{
  public static final StringJsonDataConverter INSTANCE = new StringJsonDataConverter();

  private StringJsonDataConverter()
  {
    super(JavaTypes.STRING(), JavaTypes.STRING());
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof String;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    // A null value gives a null node, and an empty string gives an empty text node.
    return value == null ? null : TextNode.valueOf((String) value);
  }

  @Override
  public String stringToObject(String stringValue)
  {
    // No trimming or validation is done, and a null string is returned as null.
    return stringValue;
  }
}
