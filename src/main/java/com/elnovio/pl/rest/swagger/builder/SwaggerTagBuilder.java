/*
 * Builds a Swagger tag with a name, a description and a nested external-documentation builder,
 * each stored under its Swagger key.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerTagBuilder extends BaseSwaggerObjectBuilder {
  public SwaggerTagBuilder withName(String name) {
    set("name", name);
    return this;
  }

  public SwaggerTagBuilder withDescription(String description) {
    set("description", description);
    return this;
  }

  public SwaggerTagBuilder withExternalDocs(SwaggerExternalDocumentationBuilder externalDocs) {
    set("externalDocs", externalDocs);
    return this;
  }
}
