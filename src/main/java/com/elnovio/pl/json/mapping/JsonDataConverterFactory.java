package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.converters.JsonDataConverter;

import gw.api.json.schema.FormattedJsonType;
import gw.lang.reflect.IType;

/**
 * Handles caching converters for JSON value types.  The default mapping of JSON value types to
 * GOSU types is done here.
 */
public interface JsonDataConverterFactory
{
  /**
   * Returns the converter used to read values of the given JSON type.
   */
  public JsonDataConverter forJsonType(FormattedJsonType formattedJsonType);

  /**
   * Gives the JSON type a value of the given type is written as.
   */
  public FormattedJsonType getDefaultMappingForIType(IType type);
}
