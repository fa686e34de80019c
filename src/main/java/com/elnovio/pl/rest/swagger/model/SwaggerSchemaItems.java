/*
 * Describes the items of an array-typed response schema by reusing SwaggerTypeFields for type,
 * format, enum and the x-gw fields, passing null for every other keyword, and adds its own $ref.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.util.List;

public class SwaggerSchemaItems
  extends SwaggerTypeFields {
  private final String _$ref;

  public SwaggerSchemaItems(JsonParseObjectLocation location, String type, String format, List<Object> enumValues, String xGwType, Boolean xGwExportEnumeration, String ref) {
    super(location, type, format, null, null, null, null, null, null, null, null, null, null, null, null, null, null, enumValues, null, xGwType, xGwExportEnumeration);
    _$ref = ref;
  }

  /**
   * Rebuilds from the getters, so the new instance carries the same values at the same location,
   * and its enum list goes through the base copy again.
   */
  public SwaggerSchemaItems copy() {
    return new SwaggerSchemaItems(_location, getType(), getFormat(), getEnum(), getXGwType(), getXGwExportEnumeration(), get$ref());
  }

  public String get$ref() {
    return _$ref;
  }

  @Override
  protected String getContainerName() {
    return "items";
  }
}
