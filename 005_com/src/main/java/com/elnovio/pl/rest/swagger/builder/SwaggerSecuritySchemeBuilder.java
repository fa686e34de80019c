/*
 * Configures a security scheme: its type, description, name, API-key location, OAuth2 flow,
 * authorization and token URLs, and scopes. Type, location and flow take enum constants from
 * SwaggerSecurityScheme, and each setter passes its value to the inherited set.
 */
package com.elnovio.pl.rest.swagger.builder;

import com.elnovio.pl.rest.swagger.model.SwaggerSecurityScheme;

public class SwaggerSecuritySchemeBuilder
  extends BaseSwaggerObjectBuilder<SwaggerSecuritySchemeBuilder>
{
  public SwaggerSecuritySchemeBuilder withType( SwaggerSecurityScheme.SecuritySchemeType type )
  {
    set( "type", type );
    return this;
  }

  public SwaggerSecuritySchemeBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }

  public SwaggerSecuritySchemeBuilder withName( String name )
  {
    set( "name", name );
    return this;
  }

  public SwaggerSecuritySchemeBuilder withIn( SwaggerSecurityScheme.ApiKeyLocation apiKeyLocation )
  {
    set( "in", apiKeyLocation );
    return this;
  }

  public SwaggerSecuritySchemeBuilder withFlow( SwaggerSecurityScheme.OAuth2Flow oAuth2Flow )
  {
    set( "flow", oAuth2Flow );
    return this;
  }

  public SwaggerSecuritySchemeBuilder withAuthorizationUrl( String authorizationUrl )
  {
    set( "authorizationUrl", authorizationUrl );
    return this;
  }

  public SwaggerSecuritySchemeBuilder withTokenUrl( String tokenUrl )
  {
    set( "tokenUrl", tokenUrl );
    return this;
  }

  public SwaggerSecuritySchemeBuilder withScope( String name, String description )
  {
    // Scopes go into a map keyed by scope name with the description as value; repeating a name
    // replaces the earlier description.
    ensureMap( "scopes" ).put( name, description );
    return this;
  }
}
