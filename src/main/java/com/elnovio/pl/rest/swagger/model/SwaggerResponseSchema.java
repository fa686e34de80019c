/*
 * Extends the basic $ref-and-type schema with the format, enum values, x-gw extensions and array
 * items that a response body schema may carry. The items object is handed to maybeSetParent when
 * stored.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.util.List;

public class SwaggerResponseSchema
  extends SwaggerSchema {

  String _format;
  List<Object> _enum;
  String _xGwType;
  Boolean _xGwExportEnumeration;
  SwaggerSchemaItems _items;

  public SwaggerResponseSchema(JsonParseObjectLocation location, String $ref, String type, String format, List<Object> enumValues, String xGwType, Boolean xGwExportEnumeration, SwaggerSchemaItems items) {
    super(location, $ref, type);
    _format = format;
    _enum = enumValues;
    _xGwType = xGwType;
    _xGwExportEnumeration = xGwExportEnumeration;
    _items = maybeSetParent(items);
  }

  public String getFormat() {
    return _format;
  }

  public List<Object> getEnum() {
    return _enum;
  }

  public String getXGwType() {
    return _xGwType;
  }

  public Boolean getXGwExportEnumeration() {
    return _xGwExportEnumeration;
  }

  public SwaggerSchemaItems getItems() {
    return _items;
  }

  /**
   * The covariant return type lets SwaggerResponse.copy keep a SwaggerResponseSchema. Items get a
   * fresh SwaggerSchemaItems copy, while the enum list and strings are passed on as they are.
   */
  @Override
  public SwaggerResponseSchema copy() {
    return new SwaggerResponseSchema(_location, get$ref(), getType(), _format, _enum, _xGwType, _xGwExportEnumeration, getItems() == null ? null : getItems().copy());
  }

  @Override
  protected String getContainerName() {
    return "schema";
  }
}
