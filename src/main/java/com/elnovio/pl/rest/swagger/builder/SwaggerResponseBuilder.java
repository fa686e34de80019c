/*
 * Builds a Swagger response object holding a description, an optional reference, a schema and
 * named headers.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerResponseBuilder extends BaseSwaggerObjectBuilder {
  public SwaggerResponseBuilder withRef(String ref) {
    set("$ref", ref);
    return this;
  }

  public SwaggerResponseBuilder withDescription(String description) {
    set("description", description);
    return this;
  }

  /**
   * Wraps the string in a SwaggerResponseSchemaBuilder, so "schema" holds an object with "$ref",
   * not the bare string.
   */
  public SwaggerResponseBuilder withSchemaRef(String schemaRef) {
    return withSchema(
        new SwaggerResponseSchemaBuilder()
            .withRef(schemaRef)
    );
  }

  public SwaggerResponseBuilder withSchema(SwaggerResponseSchemaBuilder schema) {
    set("schema", schema);
    return this;
  }

  /**
   * Each call adds one named header to the map obtained from ensureMap.
   */
  public SwaggerResponseBuilder withHeader(String name, SwaggerHeaderBuilder header) {
    ensureMap("headers")
        .put(name, header);
    return this;
  }
}
