package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;

/**
 * The implementation of the builder does not contain any particular setters.
 * It just takes some name of the security scheme, and an array of the requested scopes (could be empty for some schemes).
 * It is done this way, because implementation of Object class does not fixed (but you can see some in Swagger specification).
 */
public class SwaggerSecurityRequirementBuilder extends BaseSwaggerObjectBuilder {
  /**
   * Each call maps one scheme name to its scope list. If no scopes are given, the list is empty,
   * not null.
   */
  public SwaggerSecurityRequirementBuilder withRequirement(String key, String... values) {
    set(key, Arrays.asList(values));
    return this;
  }
}
