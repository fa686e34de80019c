/*
 * Base schema holding only a $ref and a type name; copy produces a new instance at the same parse
 * location, and SwaggerResponseSchema overrides copy to keep its extra fields.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

public class SwaggerSchema
  extends BaseSwaggerObject {

  private final String _$ref;
  private final String _type;

  public SwaggerSchema(JsonParseObjectLocation location, String $ref, String type) {
    super(location);
    _$ref = $ref;
    _type = type;
  }

  public String get$ref() {
    return _$ref;
  }

  public String getType() {
    return _type;
  }

  public SwaggerSchema copy() {
    return new SwaggerSchema(_location, _$ref, _type);
  }

  @Override
  protected String getContainerName() {
    return "schema";
  }
}
