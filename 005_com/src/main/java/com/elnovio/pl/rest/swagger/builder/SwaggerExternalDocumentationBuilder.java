/*
 * Fluent builder for an external documentation object with a description and url. Each setter
 * replaces any earlier value.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerExternalDocumentationBuilder extends BaseSwaggerObjectBuilder<SwaggerExternalDocumentationBuilder>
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
