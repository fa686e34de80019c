/*
 * Collects the description and url of an external documentation object, used at both document and
 * operation level.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerExternalDocumentationBuilder extends BaseSwaggerObjectBuilder
{
  public SwaggerExternalDocumentationBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }

  public SwaggerExternalDocumentationBuilder withUrl( String url )
  {
    set( "url", url );
    return this;
  }
}
