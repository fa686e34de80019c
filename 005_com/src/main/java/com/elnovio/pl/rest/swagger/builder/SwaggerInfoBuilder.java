/*
 * Fluent builder for a Swagger info object. The title, description, terms and version are stored
 * as strings. Contact and license are kept as nested builders and converted only when the
 * enclosing document is built.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerInfoBuilder extends BaseSwaggerObjectBuilder<SwaggerInfoBuilder>
{
  public SwaggerInfoBuilder withTitle( String title )
  {
    set( "title", title );
    return this;
  }

  public SwaggerInfoBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }

  public SwaggerInfoBuilder withTermsOfService( String termsOfService )
  {
    set( "termsOfService", termsOfService );
    return this;
  }

  public SwaggerInfoBuilder withVersion( String version )
  {
    set( "version", version );
    return this;
  }

  /**
   * The builder itself is stored, so changes made to it after this call still show up in the built
   * output.
   */
  public SwaggerInfoBuilder withContact( SwaggerContactBuilder contactBuilder )
  {
    set( "contact", contactBuilder );
    return this;
  }

  public SwaggerInfoBuilder withLicense( SwaggerLicenseBuilder licenseBuilder )
  {
    set( "license", licenseBuilder );
    return this;
  }
}
