/*
 * Describes the element type of an array schema, as passed to
 * SwaggerResponseSchemaBuilder.withItems, either by reference or by type, format, enum values and
 * x-gw extension flags.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;

public class SwaggerSchemaItemsBuilder extends BaseSwaggerObjectBuilder {
  public SwaggerSchemaItemsBuilder withRef(String ref) {
    set("$ref", ref);
    return this;
  }

  public SwaggerSchemaItemsBuilder withType(String type) {
    set("type", type);
    return this;
  }

  public SwaggerSchemaItemsBuilder withFormat(String format) {
    set("format", format);
    return this;
  }

  /**
   * Values keep their argument order; a call with no values still sets "enum" to an empty list.
   */
  public SwaggerSchemaItemsBuilder withEnums(Object... rawEnumValues) {
    set("enum", Arrays.asList(rawEnumValues));
    return this;
  }

  public SwaggerSchemaItemsBuilder withXGwType(String xGwType) {
    set("x-gw-type", xGwType);
    return this;
  }

  public SwaggerSchemaItemsBuilder withXGwExportEnumeration(Boolean xGwExportEnumeration) {
    set("x-gw-export-enumeration", xGwExportEnumeration);
    return this;
  }
}
