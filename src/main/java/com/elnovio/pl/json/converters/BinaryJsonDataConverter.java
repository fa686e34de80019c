/*
 * Writes byte arrays or Blob contents as standard Base64 text and decodes Base64 text back into a
 * byte array. One shared INSTANCE is used, and decoding errors become a
 * JsonDataConversionException.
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
    super(JavaTypes.pBYTE().getArrayType(), JavaTypes.pBYTE().getArrayType(), TypeSystem.get(Blob.class));
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    return value instanceof byte[] || value instanceof gw.lang.Blob;
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    if (value == null) {
      return null;
    }

    byte[] bytes;
    // A Blob's bytes are read with getBytes, and from there it follows the same path as a raw
    // array. Reading always returns byte[], never a Blob.
    if (value instanceof gw.lang.Blob) {
      bytes = ((gw.lang.Blob) value).getBytes();
    } else {
      bytes = (byte[]) value;
    }

    return TextNode.valueOf(Base64.getEncoder().encodeToString(bytes));
  }

  @Override
  public byte[] stringToObject(String stringValue)
  {
    try {
      // The basic decoder rejects characters outside the standard alphabet, such as '-' or '_',
      // with IllegalArgumentException, which is turned into the conversion error.
      return Base64.getDecoder().decode(stringValue);
    } catch (RuntimeException e) {
      throw new JsonDataConversionException("Java.Json.Runtime.Error.BinaryJsonDataConverterError");
    }
  }
}
