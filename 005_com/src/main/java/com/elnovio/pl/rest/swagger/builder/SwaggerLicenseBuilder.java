/*
 * Fills the "name" and "url" keys of a license object through chained calls to the inherited set.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerLicenseBuilder
    extends BaseSwaggerObjectBuilder<SwaggerLicenseBuilder>
{
  public SwaggerLicenseBuilder withName( String name )
  {
    set( "name", name );
    return this;
  }

  public SwaggerLicenseBuilder withUrl( String url )
  {
    set( "url", url );
    return this;
  }
}
