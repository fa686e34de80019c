/*
 * Converts binary data to and from JSON as Base64 text; it writes either a byte array or a Blob,
 * and it always reads back a byte array.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.Blob;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.Base64;

public class BinaryJsonDataConverter extends BaseJsonDataConverter
{
  public static final BinaryJsonDataConverter INSTANCE = new BinaryJsonDataConverter();

  private BinaryJsonDataConverter()
  {
    // The output type is byte[], while both byte[] and Blob are accepted as inputs.
    super( JavaTypes.pBYTE().getArrayType(), JavaTypes.pBYTE().getArrayType(), TypeSystem.get( Blob.class ) );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof byte[] || value instanceof Blob;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    if( value == null )
    {
      return null;
    }

    byte[] bytes;
    // A Blob is flattened to its bytes, so both input kinds produce identical JSON.
    if( value instanceof Blob )
    {
      Blob blob = (Blob) value;
      bytes = blob.getBytes();
    }
    else
    {
      bytes = (byte[]) value;
    }

    // The standard Base64 alphabet is used, with "=" padding and no line breaks.
    return TextNode.valueOf( Base64.getEncoder().encodeToString( bytes ) );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // The basic decoder rejects characters outside the standard alphabet, including '-', '_' and
      // line breaks, by throwing an IllegalArgumentException, which is mapped to a conversion
      // exception.
      return Base64.getDecoder().decode( stringValue );
    }
    catch( RuntimeException ex )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.BinaryJsonDataConverterError" );
    }
  }
}
