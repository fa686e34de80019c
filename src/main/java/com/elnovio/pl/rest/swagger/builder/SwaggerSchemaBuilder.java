/*
 * Builds a minimal Swagger schema object holding only a "$ref" reference and a type name.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerSchemaBuilder extends BaseSwaggerObjectBuilder {
  public SwaggerSchemaBuilder withRef(String ref) {
    set("$ref", ref);
    return this;
  }

  public SwaggerSchemaBuilder withType(String type) {
    set("type", type);
    return this;
  }
}
