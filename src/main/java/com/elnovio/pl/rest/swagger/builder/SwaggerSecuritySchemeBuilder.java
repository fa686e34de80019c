/*
 * Builds a Swagger security scheme definition: its type plus fields such as name and location for
 * an API key, or flow, URLs and scopes for OAuth2. The builder does not check which fields fit the
 * chosen type; every setter stores its value whatever the type is.
 */
package com.elnovio.pl.rest.swagger.builder;

import com.elnovio.pl.rest.swagger.model.SwaggerSecurityScheme;

public class SwaggerSecuritySchemeBuilder extends BaseSwaggerObjectBuilder {
  public SwaggerSecuritySchemeBuilder withType(SwaggerSecurityScheme.SecuritySchemeType type) {
    set("type", type);
    return this;
  }

  public SwaggerSecuritySchemeBuilder withDescription(String description) {
    set("description", description);
    return this;
  }

  public SwaggerSecuritySchemeBuilder withName(String name) {
    set("name", name);
    return this;
  }

  public SwaggerSecuritySchemeBuilder withIn(SwaggerSecurityScheme.ApiKeyLocation in) {
    set("in", in);
    return this;
  }

  public SwaggerSecuritySchemeBuilder withFlow(SwaggerSecurityScheme.OAuth2Flow flow) {
    set("flow", flow);
    return this;
  }

  public SwaggerSecuritySchemeBuilder withAuthorizationUrl(String authorizationUrl) {
    set("authorizationUrl", authorizationUrl);
    return this;
  }

  public SwaggerSecuritySchemeBuilder withTokenUrl(String tokenUrl) {
    set("tokenUrl", tokenUrl);
    return this;
  }

  /**
   * Each call adds one scope name and its description to the map from ensureMap, so repeated calls
   * build the whole scope list.
   */
  public SwaggerSecuritySchemeBuilder withScope(String key, String value) {
    ensureMap("scopes")
        .put(key, value);
    return this;
  }
}
