/*
 * Passes String values through unchanged in both directions: they are written as JSON text nodes,
 * and reading returns the input string as is.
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
    super( JavaTypes.STRING(), JavaTypes.STRING() );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof String;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // A null value yields a null reference, not a JSON null node.
    return value == null ? null : TextNode.valueOf( (String) value );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    return stringValue;
  }
}
