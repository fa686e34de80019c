/*
 * Collects the name and url of a license object, which is rendered inside the info object.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerLicenseBuilder extends BaseSwaggerObjectBuilder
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
