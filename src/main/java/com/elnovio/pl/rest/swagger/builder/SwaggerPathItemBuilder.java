/*
 * Assembles a Swagger path item whose operations are keyed by HTTP verb, plus shared parameters
 * and a CORS policy name.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerPathItemBuilder extends BaseSwaggerObjectBuilder {
  /**
   * The verb is lower-cased before use as the key, e.g. "GET" becomes "get".
   */
  public SwaggerPathItemBuilder withOperation(String verb, SwaggerOperationBuilder operationBuilder) {
    set(verb.toLowerCase(), operationBuilder);
    return this;
  }

  public SwaggerPathItemBuilder withParameter(SwaggerParameterBuilder parameterBuilder) {
    ensureList("parameters")
        .add(parameterBuilder);
    return this;
  }

  public SwaggerPathItemBuilder withXGwCorsPolicy(String name) {
    set("x-gw-cors-policy", name);
    return this;
  }

  /**
   * The verb is not lower-cased here, so callers pass the lower-case form used by withOperation.
   */
  public SwaggerOperationBuilder getOperation(String verb) {
    return (SwaggerOperationBuilder) get(verb);
  }
}
