/*
 * Records one Swagger 2.0 security definition: its scheme type, its description and the settings
 * specific to that type, with enum constants spelled as the spec's literal values. Following
 * Swagger 2.0, name and in belong to apiKey schemes, while flow, authorizationUrl, tokenUrl and
 * scopes belong to oauth2. The constructor stores every argument as given, whatever the type.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.util.Map;

public class SwaggerSecurityScheme
  extends BaseSwaggerObject {
  private final SecuritySchemeType _type;
  private final String _description;
  private final String _name;
  private final ApiKeyLocation _in;
  private final OAuth2Flow _flow;
  private final String _authorizationUrl;
  private final String _tokenUrl;
  private final Map<String, String> _scopes;

  public enum SecuritySchemeType {
    basic, apiKey, oauth2
  }

  public enum ApiKeyLocation {
    query, header
  }

  /**
   * In Swagger 2.0, authorizationUrl applies to the implicit and accessCode flows, and tokenUrl
   * applies to the password, application and accessCode flows.
   */
  public enum OAuth2Flow {
    implicit, password, application, accessCode
  }

  public SwaggerSecurityScheme(JsonParseObjectLocation location, SecuritySchemeType type, String description, String name, ApiKeyLocation in, OAuth2Flow flow, String authorizationUrl, String tokenUrl, Map<String, String> scopes) {
    super(location);
    _type = type;
    _description = description;
    _name = name;
    _in = in;
    _flow = flow;
    _authorizationUrl = authorizationUrl;
    _tokenUrl = tokenUrl;
    _scopes = copy(scopes);
  }

  /**
   * Passes _scopes back to the constructor, which runs it through copy again; the other fields are
   * strings and enum constants.
   */
  public SwaggerSecurityScheme copy() {
    return new SwaggerSecurityScheme(_location, _type, _description, _name, _in, _flow, _authorizationUrl, _tokenUrl, _scopes);
  }

  public SecuritySchemeType getType() {
    return _type;
  }

  public String getDescription() {
    return _description;
  }

  public String getName() {
    return _name;
  }

  public ApiKeyLocation getIn() {
    return _in;
  }

  public OAuth2Flow getFlow() {
    return _flow;
  }

  public String getAuthorizationUrl() {
    return _authorizationUrl;
  }

  public String getTokenUrl() {
    return _tokenUrl;
  }

  public Map<String, String> getScopes() {
    return _scopes;
  }

  @Override
  protected String getContainerName() {
    return "securityDefinitions";
  }
}
