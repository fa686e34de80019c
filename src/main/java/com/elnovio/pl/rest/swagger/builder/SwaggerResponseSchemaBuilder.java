/*
 * Builds the schema attached to a response, either as a "$ref" to a named definition or as an
 * inline type with format, items, enum values and x-gw extension flags, each stored under its
 * Swagger key by the inherited set method.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;

public class SwaggerResponseSchemaBuilder extends BaseSwaggerObjectBuilder {
  public SwaggerResponseSchemaBuilder withFormat(String format) {
    set("format", format);
    return this;
  }

  /**
   * Arrays.asList gives a fixed-size list in argument order, so a call with no arguments still
   * sets "enum" to an empty list.
   */
  public SwaggerResponseSchemaBuilder withEnums(Object... rawEnumValues) {
    set("enum", Arrays.asList(rawEnumValues));
    return this;
  }

  public SwaggerResponseSchemaBuilder withXGwType(String xGwType) {
    set("x-gw-type", xGwType);
    return this;
  }

  public SwaggerResponseSchemaBuilder withXGwExportEnumeration(Boolean xGwExportEnumeration) {
    set("x-gw-export-enumeration", xGwExportEnumeration);
    return this;
  }

  public SwaggerResponseSchemaBuilder withRef(String schemaRef) {
    set("$ref", schemaRef);
    return this;
  }

  public SwaggerResponseSchemaBuilder withType(String type) {
    set("type", type);
    return this;
  }

  public SwaggerResponseSchemaBuilder withItems(SwaggerSchemaItemsBuilder items) {
    set("items", items);
    return this;
  }
}
