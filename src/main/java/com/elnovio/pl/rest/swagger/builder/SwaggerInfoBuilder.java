/*
 * Collects the fields of the document's info object. Contact and license are stored as builders
 * and rendered only when the document is built.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerInfoBuilder extends BaseSwaggerObjectBuilder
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
