/*
 * Holds three Boolean switches for JSON output, stored on a SwaggerOperationImpl as its
 * serialization options with that operation as parent. copy returns a new instance with the same
 * location and values and is used when an operation is copied.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

public class SwaggerJsonSerializationOptions extends BaseSwaggerObject
{
  /**
   * Boxed Booleans keep three states: true, false, or null when the switch is unset.
   */
  private final Boolean _includeEmptyArrays;
  private final Boolean _includeNullProperties;
  private final Boolean _includeNullItems;

  public SwaggerJsonSerializationOptions( JsonParseObjectLocation location, Boolean includeEmptyArrays, Boolean includeNullProperties, Boolean includeNullItems )
  {
    super( location );
    _includeEmptyArrays = includeEmptyArrays;
    _includeNullProperties = includeNullProperties;
    _includeNullItems = includeNullItems;
  }

  public Boolean getIncludeEmptyArrays()
  {
    return _includeEmptyArrays;
  }

  public Boolean getIncludeNullProperties()
  {
    return _includeNullProperties;
  }

  public Boolean getIncludeNullItems()
  {
    return _includeNullItems;
  }

  public SwaggerJsonSerializationOptions copy()
  {
    return new SwaggerJsonSerializationOptions( _location, _includeEmptyArrays, _includeNullProperties, _includeNullItems );
  }
}
